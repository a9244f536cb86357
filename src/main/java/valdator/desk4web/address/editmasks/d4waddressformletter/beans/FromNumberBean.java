package valdator.desk4web.address.editmasks.d4waddressformletter.beans;

/**
 * A fax number form letters can be sent from.
 */
public class FromNumberBean
{
	private String faxServerName = null;
	private String faxSenderName = null;
	private boolean defaultFromNumber = false;

	public String getFaxServerName()
	{
		return this.faxServerName;
	}

	public void setFaxServerName(String faxServerName)
	{
		this.faxServerName = faxServerName;
	}

	public String getFaxSenderName()
	{
		return this.faxSenderName;
	}

	public void setFaxSenderName(String faxSenderName)
	{
		this.faxSenderName = faxSenderName;
	}

	public boolean getDefaultFromNumber()
	{
		return this.defaultFromNumber;
	}

	public void setDefaultFromNumber(boolean defaultFromNumber)
	{
		this.defaultFromNumber = defaultFromNumber;
	}
}
