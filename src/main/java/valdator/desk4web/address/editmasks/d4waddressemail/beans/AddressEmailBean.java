package valdator.desk4web.address.editmasks.d4waddressemail.beans;

/**
 * One e-mail address on the e-mail tab of the address edit mask.
 */
public class AddressEmailBean
{
	private String emailId = null;
	private String emailType = null;
	private String email = null;
	private boolean defaultEmail = false;

	public String getEmailId()
	{
		return this.emailId;
	}

	public void setEmailId(String emailId)
	{
		this.emailId = emailId;
	}

	public String getEmailType()
	{
		return this.emailType;
	}

	public void setEmailType(String emailType)
	{
		this.emailType = emailType;
	}

	public String getEmail()
	{
		return this.email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public boolean getDefaultEmail()
	{
		return this.defaultEmail;
	}

	public void setDefaultEmail(boolean defaultEmail)
	{
		this.defaultEmail = defaultEmail;
	}
}
