package valdator.desk4web.address.beans;

/**
 * One phone number of an address for the view masks (bundled by type, default numbers first).
 */
public class AddressPhoneBean
{
	private String phoneType = null;
	private String completeNumber = null;
	private boolean defaultNumber = false;
	private boolean isLast = false;

	public String getPhoneType()
	{
		return this.phoneType;
	}

	public void setPhoneType(String phoneType)
	{
		this.phoneType = phoneType;
	}

	public String getCompleteNumber()
	{
		return this.completeNumber;
	}

	public void setCompleteNumber(String completeNumber)
	{
		this.completeNumber = completeNumber;
	}

	public boolean getDefaultNumber()
	{
		return this.defaultNumber;
	}

	public void setDefaultNumber(boolean defaultNumber)
	{
		this.defaultNumber = defaultNumber;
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
