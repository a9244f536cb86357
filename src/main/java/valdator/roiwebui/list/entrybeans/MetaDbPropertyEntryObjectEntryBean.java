package valdator.roiwebui.list.entrybeans;

/**
 * A row of a MetaDb property entry: its value as shown (null until read) and size.
 */
public class MetaDbPropertyEntryObjectEntryBean extends DefaultEntryBean {
	private String value;
	private long size = -1L;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public MetaDbPropertyEntryObjectEntryBean(Object object) {
		super(object);
	}
}
