package valdator.agceptit.dynawebservices.client.beans;

/**
 * Request of StaticNgOsService.login: the user's name and password.
 */
public class LoginRequestBean extends DynaGenericRequestBean
{
	private String userName;
	private String passWord;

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
}
