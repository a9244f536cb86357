package valdator.roi.metadb.cache.tree;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.metadb.cache.Context;
import valdator.roi.metadb.cache.beans.EntryBean;
import valdator.roi.metadb.cache.beans.NodeBean;

import java.util.List;
import java.util.StringTokenizer;

/**
 * A cached MetaDb entry with its values.
 */
public class Entry extends Node {

	private String[] value;

	public Entry(Context context, GlobalObjectClientBean obj) throws Exception {
		super(context, obj);
		value = getValue(obj);
	}

	/**
	 * The values of an entry object by its data type: the string (1, and 8192 as it is stored,
	 * encrypted), the string array (64) or the content as text (4096).
	 */
	public static String[] getValue(GlobalObjectClientBean obj) throws Exception {
		MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) obj;
		long type = entry.getEntryDataType();
		if (type == MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_STRINGARRAY) {
			return entry.getStringArrayValue();
		} else if (type == MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_CONTENT) {
			return new String[] {entry.getContentString()};
		} else {
			return new String[] {entry.getStringValue()};
		}
	}

	public Type getType() {
		return Type.ENTRY;
	}

	public NodeBean get(StringTokenizer tokenizer) throws Exception {
		if (tokenizer.hasMoreTokens()) {
			return null;
		}
		EntryBean bean = new EntryBean();
		bean.setId(id);
		bean.setName(name);
		bean.setValue(value);
		return bean;
	}

	public List<NodeBean> list(StringTokenizer tokenizer, Type type) throws Exception {
		if (tokenizer.hasMoreTokens()) {
			return null;
		}
		throw new UnsupportedOperationException();
	}

	protected void updateImpl(GlobalObjectClientBean obj) throws Exception {
		value = getValue(obj);
	}
}
