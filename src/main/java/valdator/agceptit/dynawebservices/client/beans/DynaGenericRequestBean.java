package valdator.agceptit.dynawebservices.client.beans;

import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * Base of every request bean sent to a dynamic web service provider. The client sets the session id
 * and the method called; the server sets the web service session the call runs in.
 */
public class DynaGenericRequestBean
{
	private String wsSessionId;
	private String serviceMethod;
	private String transactionId;
	private boolean needsConnection = true;
	private WebServiceSessionBean wsSessionBean;

	public DynaGenericRequestBean()
	{
	}

	/**
	 * The id of the web service session (from a login response), null before the first call.
	 */
	public String getWsSessionId()
	{
		return this.wsSessionId;
	}

	public void setWsSessionId(String wsSessionId)
	{
		this.wsSessionId = wsSessionId;
	}

	/**
	 * The provider's method to call; the server calls its &lt;serviceMethod&gt;Impl.
	 */
	public String getServiceMethod()
	{
		return this.serviceMethod;
	}

	public void setServiceMethod(String serviceMethod)
	{
		this.serviceMethod = serviceMethod;
	}

	/**
	 * The transaction the call runs in, null when it runs in none.
	 */
	public String getTransactionId()
	{
		return this.transactionId;
	}

	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}

	/**
	 * Whether the server must find the session connected before it runs the call.
	 */
	public boolean getNeedsConnection()
	{
		return this.needsConnection;
	}

	public void setNeedsConnection(boolean needsConnection)
	{
		this.needsConnection = needsConnection;
	}

	/**
	 * The web service session of the call, set on the server.
	 */
	public WebServiceSessionBean getWsSessionBean()
	{
		return this.wsSessionBean;
	}

	public void setWsSessionBean(WebServiceSessionBean wsSessionBean)
	{
		this.wsSessionBean = wsSessionBean;
	}
}
