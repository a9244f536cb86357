package valdator.agceptit.metadb.client.beans;

/**
 * Result of MetaDbAccessorInterface.getProperty: the entry found (or null) and an id.
 */
public class GetPropertyBean
{
	private String id;
	private PropertyEntryBean entry;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public PropertyEntryBean getEntry()
	{
		return this.entry;
	}

	public void setEntry(PropertyEntryBean entry)
	{
		this.entry = entry;
	}
}
