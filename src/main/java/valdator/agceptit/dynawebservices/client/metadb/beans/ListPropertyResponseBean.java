package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of StaticNgOsService.listProperties: the id of the bundle and its children.
 */
public class ListPropertyResponseBean extends DynaGenericResponseBean
{
	private String id;
	private MetaDbPropertyElementBean[] propertyElements;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public MetaDbPropertyElementBean[] getPropertyElements()
	{
		return this.propertyElements;
	}

	public void setPropertyElements(MetaDbPropertyElementBean[] propertyElements)
	{
		this.propertyElements = propertyElements;
	}
}
