/*
 * Base class for a change to the cached tree: commit applies it, and the two invalidates methods
 * return path prefixes, relative to the MetaDb root and with no leading slash, whose get or list
 * results are stale until the change is committed. Helpers compute every path of an object, find
 * the bundles that enclose it through any group folders, and test whether it still loads by id.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.commons.logging.Log;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.MetaDbCache;

import java.util.ArrayList;
import java.util.List;

public abstract class Modification {

	protected Context context;

	public Modification(Context context) {
		this.context = context;
	}

	public abstract void commit() throws Exception;

	public abstract List<String> invalidatesGet() throws Exception;

	public abstract List<String> invalidatesList() throws Exception;

	protected List<String> getAllPaths(GlobalObjectClientBean obj)
			throws Exception {
		// Each path is returned relative to the cache root and loses its first character, so
		// "/a/b" becomes "a/b", the form that get and list use. A null result becomes an empty
		// list.
		String[] paths = obj.getAllFolderPath(MetaDbCache.getInstance()
				.getRootId());
		if (paths == null) {
			return new ArrayList<String>(0);
		}
		List<String> result = new ArrayList<String>(paths.length);
		for (String path : paths) {
			result.add(path.substring(1));
		}
		return result;
	}

	protected List<GlobalObjectClientBean> getAllBundles(
			GlobalObjectClientBean obj) throws Exception {
		List<GlobalObjectClientBean> result = new ArrayList<GlobalObjectClientBean>();
		gatherBundles(obj, result);
		return result;
	}

	/**
	 * Any exception raised while loading by id counts as gone; it is logged only at debug level.
	 */
	protected boolean gone(GlobalObjectClientBean obj) {
		try {
			obj.getSessionController().getGlobalObjectById(obj.getId());
			return false;
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
	}

	/**
	 * Walks parent links upward and passes through group folders; on each route, the first parent
	 * that is not a group is collected. An object reached through two routes is added twice, and a
	 * group with no parents adds nothing.
	 */
	private void gatherBundles(GlobalObjectClientBean obj,
			List<GlobalObjectClientBean> result) throws Exception {
		FolderObjectClientBean[] parents = obj.getParents();
		if (parents == null) {
			return;
		}
		for (FolderObjectClientBean parent : parents) {
			if (parent instanceof MetaDbPropertyGroupObjectClientBean) {
				gatherBundles(parent, result);
			} else {
				result.add(parent);
			}
		}
	}
}
