package valdator.roiprotocols.cmis.repository;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.chemistry.opencmis.commons.definitions.TypeDefinition;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;

/**
 * What a CMIS query selects: objects of the FROM type (documents or folders) in a folder
 * (IN_FOLDER) or below it (IN_TREE; without either, below the repository's root folder). A
 * selector finds the candidates (getCandidates) and this class keeps those that fit and pages
 * them (skipCount, maxItems).
 */
public abstract class CMISSelectorInfo {

	protected TypeDefinition fromType;

	protected String folderId;

	protected boolean inTree = true;

	private boolean hasMore = false;

	public void setFromType(TypeDefinition fromType) {
		this.fromType = fromType;
	}

	public void setFolder(String folderId, boolean inTree) {
		this.folderId = folderId;
		this.inTree = inTree;
	}

	/**
	 * The selected objects from skipCount on, at most maxItems of them (all without maxItems).
	 */
	public List<GlobalObjectClientBean> getItems(String rootFolderId, SessionController sessionController, BigInteger maxItems,
			BigInteger skipCount, Boolean searchAllVersions) throws Exception {
		String startFolderId = folderId != null ? folderId : rootFolderId;
		FolderObjectClientBean startFolder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(startFolderId));
		int skip = skipCount == null ? 0 : skipCount.intValue();
		int max = maxItems == null ? Integer.MAX_VALUE : maxItems.intValue();

		List<GlobalObjectClientBean> items = new ArrayList<GlobalObjectClientBean>();
		int found = 0;
		hasMore = false;
		for (GlobalObjectClientBean candidate : getCandidates(sessionController, startFolder, (int) Math.min((long) skip + max + 1, Integer.MAX_VALUE))) {
			if (!isOfType(candidate)) {
				continue;
			}
			found++;
			if (found <= skip) {
				continue;
			}
			if (items.size() == max) {
				hasMore = true;
				break;
			}
			items.add(candidate);
		}
		return items;
	}

	public boolean hasMore() {
		return hasMore;
	}

	/**
	 * The objects the selector finds in or below the start folder (as far as inTree says); at
	 * least limit of them if there are that many.
	 */
	protected abstract List<GlobalObjectClientBean> getCandidates(SessionController sessionController, FolderObjectClientBean startFolder,
			int limit) throws Exception;

	protected boolean isOfType(GlobalObjectClientBean obj) throws Exception {
		if (fromType == null) {
			return true;
		}
		if (fromType.getBaseTypeId() == BaseTypeId.CMIS_FOLDER) {
			return obj.getIsFolder();
		}
		return !obj.getIsFolder();
	}

	/**
	 * The objects in the folder, and below it when inTree; breadth first, up to limit.
	 */
	protected List<GlobalObjectClientBean> listFolder(FolderObjectClientBean startFolder, int limit) throws Exception {
		List<GlobalObjectClientBean> result = new ArrayList<GlobalObjectClientBean>();
		List<FolderObjectClientBean> folders = new ArrayList<FolderObjectClientBean>();
		folders.add(startFolder);
		for (int f = 0; f < folders.size() && result.size() < limit; f++) {
			GlobalObjectClientBean[] items = folders.get(f).getItems();
			if (items == null) {
				continue;
			}
			for (GlobalObjectClientBean item : items) {
				result.add(item);
				if (inTree && item instanceof FolderObjectClientBean) {
					folders.add((FolderObjectClientBean) item);
				}
			}
		}
		return result;
	}
}
