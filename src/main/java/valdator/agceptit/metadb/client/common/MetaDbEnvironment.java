package valdator.agceptit.metadb.client.common;

import java.util.Hashtable;

/**
 * The environment a MetaDb session is opened with: named parameters for the accessor (e.g.
 * "userName", "passWord", "sessionController", "webServiceUrl", "wsSessionId" or
 * "valdator.agceptit.metadb.JavaInterface", the accessor class to use) and the key of a session
 * already open.
 */
public class MetaDbEnvironment
{
	private Hashtable<String, Object> parameters = new Hashtable<String, Object>();

	private String sessionKey;

	/**
	 * @return the value set under name, null if none is set
	 */
	public Object getParameter(String name)
	{
		return this.parameters.get(name);
	}

	/**
	 * Sets a parameter; a null value removes it.
	 */
	public void setParameter(String name, Object value)
	{
		if (value == null)
		{
			this.parameters.remove(name);
		}
		else
		{
			this.parameters.put(name, value);
		}
	}

	public String getSessionKey()
	{
		return this.sessionKey;
	}

	public void setSessionKey(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}
}
