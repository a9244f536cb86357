package valdator.roi.metadb.beans;

/**
 * A MetaDb entry found by MetaDbUtils, with its data type and values as stored.
 */
public class MetaDbPropertyEntryBean extends MetaDbPropertyBean {

	private static final long serialVersionUID = 1L;

	private long entryDataType;
	private String[] value;

	public long getEntryDataType() {
		return entryDataType;
	}

	public void setEntryDataType(long entryDataType) {
		this.entryDataType = entryDataType;
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
