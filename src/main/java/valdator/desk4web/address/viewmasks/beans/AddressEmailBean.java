package valdator.desk4web.address.viewmasks.beans;

/**
 * One e-mail address shown on an address's view mask.
 */
public class AddressEmailBean
{
	private String email = null;
	private boolean defaultEmail = false;
	private boolean isLast = false;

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

	public boolean getIsLast()
	{
		return this.isLast;
	}

	public void setIsLast(boolean isLast)
	{
		this.isLast = isLast;
	}
}
