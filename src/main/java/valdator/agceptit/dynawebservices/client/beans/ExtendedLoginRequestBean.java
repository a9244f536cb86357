package valdator.agceptit.dynawebservices.client.beans;

/**
 * Request of StaticNgOsService.extendedLogin: the user's name and password, and the module and client logging in.
 */
public class ExtendedLoginRequestBean extends DynaGenericRequestBean
{
	private String userName;
	private String passWord;
	private String moduleInfo;
	private String clientInfo;

	/**
	 * Returns false: a login opens the connection, so none is checked before it runs.
	 */
	public boolean getNeedsConnection()
	{
		return false;
	}

	public String getUserName()
	{
		return this.userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassWord()
	{
		return this.passWord;
	}

	public void setPassWord(String passWord)
	{
		this.passWord = passWord;
	}

	public String getModuleInfo()
	{
		return this.moduleInfo;
	}

	public void setModuleInfo(String moduleInfo)
	{
		this.moduleInfo = moduleInfo;
	}

	public String getClientInfo()
	{
		return this.clientInfo;
	}

	public void setClientInfo(String clientInfo)
	{
		this.clientInfo = clientInfo;
	}
}
