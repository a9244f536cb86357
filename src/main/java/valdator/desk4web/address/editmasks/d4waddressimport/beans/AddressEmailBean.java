package valdator.desk4web.address.editmasks.d4waddressimport.beans;

/**
 * An e-mail address of an imported address.
 */
public class AddressEmailBean
{
	private String email = null;
	private boolean defaultEmail = false;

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
