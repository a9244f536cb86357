package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of StaticNgOsService.getPropertyChanges: the ids of the properties changed ("all" for all).
 */
public class PropertyChangesResponseBean extends DynaGenericResponseBean
{
	private String[] changedIds;

	public String[] getChangedIds()
	{
		return this.changedIds;
	}

	public void setChangedIds(String[] changedIds)
	{
		this.changedIds = changedIds;
	}
}
