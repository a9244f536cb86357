/*
 * Answers get and list straight from the repository: the path is appended to the MetaDb root path,
 * looked up through the given session, and turned into an EntryBean or a BundleBean depending on
 * the client-bean type. Listing a bundle walks its items depth-first and descends into group
 * objects without returning them, so groups are transparent in the result. Objects of other types
 * give null.
 */
package valdator.roi.metadb.cache;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.cache.beans.BundleBean;
import valdator.roi.metadb.cache.beans.EntryBean;
import valdator.roi.metadb.cache.beans.NodeBean;
import valdator.roi.metadb.cache.tree.Entry;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads straight from the repository, for paths the cache may not yet reflect. Paths are relative
 * to "/valdator/ngos/MetaDb/".
 */
public final class NoCache {

	private NoCache() {
	}

	public static NodeBean get(SessionController sessionController, String path)
			throws Exception {
		return get(lookup(sessionController, path));
	}

	public static List<NodeBean> list(SessionController sessionController,
			String path, Node.Type type) throws Exception {
		return list(lookup(sessionController, path), type);
	}

	private static NodeBean get(GlobalObjectClientBean obj) throws Exception {
		// An entry bean carries the id, the name and the value read through Entry.getValue.
		if (obj instanceof MetaDbPropertyEntryObjectClientBean) {
			EntryBean bean = new EntryBean();
			bean.setId(obj.getId());
			bean.setName(obj.getName());
			bean.setValue(Entry.getValue(obj));
			return bean;
		} else if (obj instanceof MetaDbPropertyBundleObjectClientBean) {
			// A bundle bean carries only the id and the name; its children are not loaded.
			BundleBean bean = new BundleBean();
			bean.setId(obj.getId());
			bean.setName(obj.getName());
			return bean;
		} else {
			return null;
		}
	}

	private static List<NodeBean> list(GlobalObjectClientBean obj,
			Node.Type type) throws Exception {
		// Listing an entry throws; any object that is neither an entry nor a bundle gives null,
		// not an empty list.
		if (obj instanceof MetaDbPropertyEntryObjectClientBean) {
			throw new UnsupportedOperationException();
		} else if (obj instanceof MetaDbPropertyBundleObjectClientBean) {
			List<NodeBean> result = new ArrayList<NodeBean>();
			// The cast requires the bundle bean to also be a folder bean.
			gatherChildren((FolderObjectClientBean) obj, type, result);
			return result;
		} else {
			return null;
		}
	}

	private static void gatherChildren(FolderObjectClientBean folder,
			Node.Type type, List<NodeBean> result) throws Exception {
		GlobalObjectClientBean[] objs = folder.getItems();
		// A folder whose items come back null is treated as having no children.
		if (objs == null) {
			return;
		}
		for (GlobalObjectClientBean obj : objs) {
			if (obj instanceof MetaDbPropertyGroupObjectClientBean) {
				// Groups are flattened: a bundle holding entry a and group g, which holds entry b,
				// lists a and then b, and never g itself.
				gatherChildren((FolderObjectClientBean) obj, type, result);
			} else if (matchType(type, obj)) {
				// When type is null, every non-group item is added, so an item of another kind
				// adds a null element.
				result.add(get(obj));
			}
		}
	}

	private static boolean matchType(Node.Type type, GlobalObjectClientBean obj) {
		// A null type matches every object.
		if (type == null) {
			return true;
		}
		switch (type) {
		case BUNDLE:
			return obj instanceof MetaDbPropertyBundleObjectClientBean;
		case ENTRY:
			return obj instanceof MetaDbPropertyEntryObjectClientBean;
		}
		// Reached for any Node.Type constant other than BUNDLE and ENTRY.
		return false;
	}

	private static GlobalObjectClientBean lookup(
			SessionController sessionController, String path) throws Exception {
		return sessionController
				.findGlobalObjectByPath("/valdator/ngos/MetaDb/" + path);
	}
}
