package valdator.desk4web.address.editmasks.d4waddressphone.beans;

/**
 * One phone number on the phone tab of the address edit mask.
 */
public class AddressPhoneBean
{
	private String phoneId = null;
	private String phoneType = null;
	private String countryCode = null;
	private String prefix = null;
	private String number = null;
	private String directAccess = null;
	private boolean defaultNumber = false;

	public String getPhoneId()
	{
		return this.phoneId;
	}

	public void setPhoneId(String phoneId)
	{
		this.phoneId = phoneId;
	}

	public String getPhoneType()
	{
		return this.phoneType;
	}

	public void setPhoneType(String phoneType)
	{
		this.phoneType = phoneType;
	}

	public String getCountryCode()
	{
		return this.countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public String getPrefix()
	{
		return this.prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public String getNumber()
	{
		return this.number;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public String getDirectAccess()
	{
		return this.directAccess;
	}

	public void setDirectAccess(String directAccess)
	{
		this.directAccess = directAccess;
	}

	public boolean getDefaultNumber()
	{
		return this.defaultNumber;
	}

	public void setDefaultNumber(boolean defaultNumber)
	{
		this.defaultNumber = defaultNumber;
	}
}
