/*
 * Refreshes obj's cached node from its reloaded data when committed. Until then, obj's own paths
 * are stale for get, and the paths of every bundle that encloses it through group folders are
 * stale for list, since listings of those bundles include obj.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

public class Update extends Modification {

	private final GlobalObjectClientBean obj;

	public Update(Context context, GlobalObjectClientBean obj) {
		super(context);
		this.obj = obj;
	}

	@Override
	public void commit() throws Exception {
		// The change is skipped when obj no longer loads by id, or when it has no node in the
		// cache.
		if (gone(obj)) {
			return;
		}
		Node node = context.get(obj.getId());
		if (node == null) {
			return;
		}
		node.update(obj);
	}

	@Override
	public List<String> invalidatesGet() throws Exception {
		return getAllPaths(obj);
	}

	@Override
	public List<String> invalidatesList() throws Exception {
		List<String> result = new ArrayList<String>();
		// A bundle reached through two routes contributes its paths twice; addInvalidated later
		// drops the duplicates.
		for (GlobalObjectClientBean bundle : getAllBundles(obj)) {
			result.addAll(getAllPaths(bundle));
		}
		return result;
	}
}
