package valdator.agceptit.dynawebservices.client.beans;

/**
 * Response of StaticNgOsService.extendedLogin: whether the user is connected.
 */
public class ExtendedLoginResponseBean extends DynaGenericResponseBean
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
