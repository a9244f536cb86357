package valdator.agceptit.dynawebservices.client.metadb.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of StaticNgOsService.isConnected: whether the session is still connected.
 */
public class IsConnectedResponseBean extends DynaGenericResponseBean
{
	private boolean isConnected;

	public boolean getIsConnected()
	{
		return this.isConnected;
	}

	public void setIsConnected(boolean isConnected)
	{
		this.isConnected = isConnected;
	}
}
