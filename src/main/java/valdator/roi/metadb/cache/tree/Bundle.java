package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.beans.BundleBean;
import valdator.roi.metadb.cache.beans.NodeBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * A cached MetaDb bundle with its children, loaded with the bundle. Groups are transparent: their
 * items are children of the bundle, and the group's id leads to the bundle.
 */
public class Bundle extends Node {

	private final Map<String, Node> children = new LinkedHashMap<String, Node>();

	public Bundle(Context context, GlobalObjectClientBean obj) throws Exception {
		super(context, obj);
		load((FolderObjectClientBean) obj);
	}

	private void load(FolderObjectClientBean folder) throws Exception {
		GlobalObjectClientBean[] items = folder.getItems();
		if (items == null) {
			return;
		}
		for (GlobalObjectClientBean item : items) {
			addChild(item);
		}
	}

	public Type getType() {
		return Type.BUNDLE;
	}

	public void addChild(GlobalObjectClientBean item) throws Exception {
		if (item instanceof MetaDbPropertyGroupObjectClientBean) {
			context.put(item.getId(), this);
			load((FolderObjectClientBean) item);
			return;
		}
		// an object in several bundles is one node
		Node node = context.get(item.getId());
		if (node == null) {
			node = Node.create(context, item);
		}
		if (node != null) {
			children.put(item.getName().toLowerCase(), node);
			node.parents.add(this);
		}
	}

	public void removeChild(String childName) throws Exception {
		Node node = children.remove(childName.toLowerCase());
		if (node != null) {
			node.parents.remove(this);
		}
	}

	protected void updateImpl(GlobalObjectClientBean obj) throws Exception {
	}

	/** a child was renamed: it is found under its new name */
	void rekey(String oldName, Node child) {
		if (children.get(oldName.toLowerCase()) == child) {
			children.remove(oldName.toLowerCase());
			children.put(child.getName().toLowerCase(), child);
		}
	}

	private Node find(StringTokenizer tokenizer) {
		Node node = this;
		while (tokenizer.hasMoreTokens()) {
			if (!(node instanceof Bundle)) {
				return null;
			}
			node = ((Bundle) node).children.get(tokenizer.nextToken());
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	public NodeBean get(StringTokenizer tokenizer) throws Exception {
		Node node = find(tokenizer);
		if (node == null) {
			return null;
		}
		if (node != this) {
			return node.get(tokenizer);
		}
		BundleBean bean = new BundleBean();
		bean.setId(id);
		bean.setName(name);
		return bean;
	}

	public List<NodeBean> list(StringTokenizer tokenizer, Type type) throws Exception {
		Node node = find(tokenizer);
		if (node == null) {
			return null;
		}
		if (node != this) {
			return node.list(tokenizer, type);
		}
		List<NodeBean> result = new ArrayList<NodeBean>();
		for (Node child : children.values()) {
			if (type == null || child.getType() == type) {
				result.add(child.get(new StringTokenizer("")));
			}
		}
		return result;
	}
}
