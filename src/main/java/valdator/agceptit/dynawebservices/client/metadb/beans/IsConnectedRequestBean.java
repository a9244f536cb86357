package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;

/**
 * bean containing data relevant for getting the request-bean for MetaDB.isConnected(...)
 * 
 */
public class IsConnectedRequestBean extends DynaGenericRequestBean
{
	
	public IsConnectedRequestBean()
	{
		super();
	}
	
	/**
	 * Returns false, so this request does not declare that it requires an existing connection.
	 */
	public boolean getNeedsConnection()
	{
		return false;
	}
	
}
