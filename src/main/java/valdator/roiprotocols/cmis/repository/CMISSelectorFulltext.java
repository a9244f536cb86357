package valdator.roiprotocols.cmis.repository;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * The selector of a query by full text (CONTAINS): the hits of the text index in the start folder
 * (or below it). Without a text (a query without CONTAINS) it selects all objects there.
 */
public class CMISSelectorFulltext extends CMISSelectorInfo {

	private static final int MAX_SEARCH_RESULT = 10000;

	private String text;

	public CMISSelectorFulltext() {
	}

	public CMISSelectorFulltext(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	protected List<GlobalObjectClientBean> getCandidates(SessionController sessionController, FolderObjectClientBean startFolder, int limit)
			throws Exception {
		if (text == null) {
			return listFolder(startFolder, limit);
		}
		Set<Long> folderItems = null;
		if (!inTree) {
			folderItems = new HashSet<Long>();
			GlobalObjectClientBean[] items = startFolder.getItems();
			if (items != null) {
				for (GlobalObjectClientBean item : items) {
					folderItems.add(item.getId());
				}
			}
		}
		List<GlobalObjectClientBean> result = new ArrayList<GlobalObjectClientBean>();
		Set<Long> seen = new HashSet<Long>();
		Vector hits = sessionController.indexSearch(text, MAX_SEARCH_RESULT, false);
		if (hits != null) {
			for (int i = 0; i < hits.size() && result.size() < limit; i++) {
				GlobalObjectClientBean hit;
				try {
					hit = sessionController.getGlobalObjectById(new Long(hits.get(i).toString())).getMainObject();
				} catch (Exception e) {
					continue;
				}
				if (hit == null || !seen.add(hit.getId())) {
					continue;
				}
				if (folderItems != null ? folderItems.contains(hit.getId()) : isBelow(hit, startFolder)) {
					result.add(hit);
				}
			}
		}
		return result;
	}

	private boolean isBelow(GlobalObjectClientBean obj, FolderObjectClientBean folder) {
		try {
			String[] paths = obj.getAllFolderPath(folder.getId());
			return paths != null && paths.length > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
