package valdator.agceptit.metadb.client.beans;

/**
 * An element of the MetaDb tree: a bundle (PropertyBundleBean) or an entry (PropertyEntryBean),
 * found under its key, e.g. "MAIN_MODULE_MANAGEMENT/api/control/Services".
 */
public class PropertyElementBean
{
	private String id;
	private String key;
	private String name;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getKey()
	{
		return this.key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
