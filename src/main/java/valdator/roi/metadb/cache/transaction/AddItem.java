/*
 * Adds item under folder's cached node when committed. Until then, it reports
 * folder-path/item-name as stale for get and the folder's own paths as stale for list.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

public class AddItem extends Modification {

	private final GlobalObjectClientBean folder;
	private final GlobalObjectClientBean item;

	public AddItem(Context context, GlobalObjectClientBean folder,
			GlobalObjectClientBean item) {
		super(context);
		this.folder = folder;
		this.item = item;
	}

	@Override
	public void commit() throws Exception {
		// The change is skipped when either object no longer loads by id, or when the folder has
		// no node in the cache.
		if (gone(folder) || gone(item)) {
			return;
		}
		Node node = context.get(folder.getId());
		if (node == null) {
			return;
		}
		node.addChild(item);
	}

	@Override
	public List<String> invalidatesGet() throws Exception {
		// One path per location of the folder: a folder at "a/b" and an item named "c" give
		// "a/b/c".
		String name = item.getName();
		List<String> paths = getAllPaths(folder);
		List<String> result = new ArrayList<String>(paths.size());
		for (String path : paths) {
			result.add(path + "/" + name);
		}
		return result;
	}

	@Override
	public List<String> invalidatesList() throws Exception {
		return getAllPaths(folder);
	}
}
