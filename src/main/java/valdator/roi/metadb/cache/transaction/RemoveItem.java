/*
 * Removes the child called name from folder's cached node when committed. Until then, it reports
 * folder-path/name as stale for get and the folder's paths as stale for list.
 */
package valdator.roi.metadb.cache.transaction;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.tree.Node;

import java.util.ArrayList;
import java.util.List;

public class RemoveItem extends Modification {

	private final GlobalObjectClientBean folder;
	private final String name;

	public RemoveItem(Context context, GlobalObjectClientBean folder,
			String name) {
		super(context);
		this.folder = folder;
		this.name = name;
	}

	@Override
	public void commit() throws Exception {
		// Only the folder is checked, since the item is identified only by name.
		if (gone(folder)) {
			return;
		}
		Node node = context.get(folder.getId());
		if (node == null) {
			return;
		}
		node.removeChild(name);
	}

	@Override
	public List<String> invalidatesGet() throws Exception {
		List<String> paths = getAllPaths(folder);
		List<String> result = new ArrayList<String>(paths.size());
		for (String path : paths) {
			// For a folder at "a/b" and the name "c", this gives "a/b/c".
			result.add(path + "/" + name);
		}
		return result;
	}

	@Override
	public List<String> invalidatesList() throws Exception {
		return getAllPaths(folder);
	}
}
