package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of StaticNgOsService.getProperty: the entry found (null if none) and its id.
 */
public class GetPropertyResponseBean extends DynaGenericResponseBean
{
	private String id;
	private MetaDbPropertyEntryBean propertyEntry;

	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public MetaDbPropertyEntryBean getPropertyEntry()
	{
		return this.propertyEntry;
	}

	public void setPropertyEntry(MetaDbPropertyEntryBean propertyEntry)
	{
		this.propertyEntry = propertyEntry;
	}
}
