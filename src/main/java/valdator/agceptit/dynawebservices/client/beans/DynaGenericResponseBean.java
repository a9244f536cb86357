package valdator.agceptit.dynawebservices.client.beans;

/**
 * Base of every response bean of a dynamic web service provider: the web service session id and
 * the error the call ended with, if any.
 */
public class DynaGenericResponseBean
{
	private String wsSessionId;
	private String errorKey;
	private int errorCode;
	private String logError;
	private String logMessage;

	public DynaGenericResponseBean()
	{
	}

	public String getWsSessionId()
	{
		return this.wsSessionId;
	}

	public void setWsSessionId(String wsSessionId)
	{
		this.wsSessionId = wsSessionId;
	}

	/**
	 * The error key, null if the call did not fail.
	 */
	public String getErrorKey()
	{
		return this.errorKey;
	}

	public void setErrorKey(String errorKey)
	{
		this.errorKey = errorKey;
	}

	/**
	 * The error code, 0 if the call did not fail.
	 */
	public int getErrorCode()
	{
		return this.errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getLogError()
	{
		return this.logError;
	}

	public void setLogError(String logError)
	{
		this.logError = logError;
	}

	public String getLogMessage()
	{
		return this.logMessage;
	}

	public void setLogMessage(String logMessage)
	{
		this.logMessage = logMessage;
	}
}
