package valdator.desk4web.address.editmasks.d4waddressaddtoaddressbook.beans;

/**
 * The sender of a mail, to add to an address book.
 */
public class MailAddressBean
{
	private String firstName = null;
	private String lastName = null;
	private String mailAddress = null;

	public String getFirstName()
	{
		return this.firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return this.lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getMailAddress()
	{
		return this.mailAddress;
	}

	public void setMailAddress(String mailAddress)
	{
		this.mailAddress = mailAddress;
	}
}
