package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.beans.NodeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A node of the cached MetaDb tree: a bundle with its children or an entry with its values.
 * Names are matched without case.
 */
public abstract class Node {

	public enum Type {
		BUNDLE, ENTRY
	}

	protected final Context context;
	protected Long id;
	protected String name;
	/** the bundles the node is a child of */
	protected final List<Bundle> parents = new ArrayList<Bundle>();

	protected Node(Context context, GlobalObjectClientBean obj) throws Exception {
		this.context = context;
		this.id = obj.getId();
		this.name = obj.getName();
		context.put(id, this);
	}

	public String getName() {
		return name;
	}

	public abstract Type getType();

	/** the bean of the node the remaining path tokens lead to, null when there is none */
	public abstract NodeBean get(StringTokenizer tokenizer) throws Exception;

	/** the beans of the children (of the type, all for null) of the bundle the tokens lead to */
	public abstract List<NodeBean> list(StringTokenizer tokenizer, Type type) throws Exception;

	/** takes over the name and values of the object */
	public void update(GlobalObjectClientBean obj) throws Exception {
		String oldName = name;
		name = obj.getName();
		updateImpl(obj);
		if (!name.equalsIgnoreCase(oldName)) {
			for (Bundle parent : parents) {
				parent.rekey(oldName, this);
			}
		}
	}

	protected abstract void updateImpl(GlobalObjectClientBean obj) throws Exception;

	public void addChild(GlobalObjectClientBean item) throws Exception {
		throw new UnsupportedOperationException("MetaDb entry " + name + " has no children");
	}

	public void removeChild(String childName) throws Exception {
		throw new UnsupportedOperationException("MetaDb entry " + name + " has no children");
	}

	/** the node of a bundle or entry object, null for other objects */
	static Node create(Context context, GlobalObjectClientBean obj) throws Exception {
		if (obj instanceof valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean) {
			return new Entry(context, obj);
		} else if (obj instanceof valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean) {
			return new Bundle(context, obj);
		}
		return null;
	}
}
