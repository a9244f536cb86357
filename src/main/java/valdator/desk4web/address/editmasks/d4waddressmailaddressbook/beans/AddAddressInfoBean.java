package valdator.desk4web.address.editmasks.d4waddressmailaddressbook.beans;

/**
 * The recipients chosen from the address book, handed back to the mail mask.
 */
public class AddAddressInfoBean
{
	private String toStr = null;
	private String ccStr = null;
	private String bccStr = null;
	private String actualTabNumber = null;
	private String portalTabNumber = null;

	public String getToStr()
	{
		return this.toStr;
	}

	public void setToStr(String toStr)
	{
		this.toStr = toStr;
	}

	public String getCcStr()
	{
		return this.ccStr;
	}

	public void setCcStr(String ccStr)
	{
		this.ccStr = ccStr;
	}

	public String getBccStr()
	{
		return this.bccStr;
	}

	public void setBccStr(String bccStr)
	{
		this.bccStr = bccStr;
	}

	public String getActualTabNumber()
	{
		return this.actualTabNumber;
	}

	public void setActualTabNumber(String actualTabNumber)
	{
		this.actualTabNumber = actualTabNumber;
	}

	public String getPortalTabNumber()
	{
		return this.portalTabNumber;
	}

	public void setPortalTabNumber(String portalTabNumber)
	{
		this.portalTabNumber = portalTabNumber;
	}
}
