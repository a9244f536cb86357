package valdator.documentservice.client.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * Response of DocumentService.documentServiceLogin: whether the session is connected.
 */
public class DocumentServiceLoginResponseBean extends DynaGenericResponseBean
{
	private boolean connected;

	public boolean getConnected()
	{
		return this.connected;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}
}
