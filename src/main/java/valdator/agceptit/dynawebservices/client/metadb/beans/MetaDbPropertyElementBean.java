package valdator.agceptit.dynawebservices.client.metadb.beans;

/**
 * An element of the MetaDb as a web service sends it: a MetaDbPropertyBundleBean or a MetaDbPropertyEntryBean.
 */
public class MetaDbPropertyElementBean
{
	private String id;
	private String name;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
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
