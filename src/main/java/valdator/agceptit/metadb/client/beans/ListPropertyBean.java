package valdator.agceptit.metadb.client.beans;

/**
 * Result of MetaDbAccessorInterface.listPropertyBundle: the id of the bundle and its children.
 */
public class ListPropertyBean
{
	private String id;
	private PropertyElementBean[] elements;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public PropertyElementBean[] getElements()
	{
		return this.elements;
	}

	public void setElements(PropertyElementBean[] elements)
	{
		this.elements = elements;
	}
}
