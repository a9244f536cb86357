package valdator.roi.metadb.cache;

import valdator.roi.metadb.cache.tree.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * The nodes of one cache tree by object id. A group maps to the bundle its items belong to.
 */
public class Context {

	private final Map<Long, Node> nodes = new HashMap<Long, Node>();

	public Node get(Long id) {
		return nodes.get(id);
	}

	public void put(Long id, Node node) {
		nodes.put(id, node);
	}

	public void remove(Long id) {
		nodes.remove(id);
	}
}
