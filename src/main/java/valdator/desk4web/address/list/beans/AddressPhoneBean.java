package valdator.desk4web.address.list.beans;

/**
 * One phone number of an address in a list row: type text and the number as dialled.
 */
public class AddressPhoneBean
{
	private String phoneType = null;
	private String completeNumber = null;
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

	public boolean getIsLast()
	{
		return this.isLast;
	}

	public void setIsLast(boolean isLast)
	{
		this.isLast = isLast;
	}
}
