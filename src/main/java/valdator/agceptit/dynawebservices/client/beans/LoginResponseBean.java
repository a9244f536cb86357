package valdator.agceptit.dynawebservices.client.beans;

/**
 * Response of StaticNgOsService.login: whether the user is connected; the session id is the wsSessionId.
 */
public class LoginResponseBean extends DynaGenericResponseBean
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
