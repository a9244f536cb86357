package valdator.roi.metadb.cache.beans;

/**
 * A MetaDb entry as the cache hands it out, with its values (see Entry.getValue).
 */
public class EntryBean extends NodeBean {

	private String[] value;

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
