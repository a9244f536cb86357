package valdator.desk4web.address.editmasks.d4waddressformletter.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the form letter run: the session key of its FormLetterCreateBean, the number of the address done next, their count and name, and the tab to close at the end.
 */
public class D4wAddressFormLetterCreateActionForm extends ActionForm
{
	private String formLetterCreateBeanId = null;
	private int formLetterNo = 0;
	private int formLetterSize = 0;
	private String addressName = null;
	private String myTabNumber = null;
	private String portalTabNumber = null;

	public String getFormLetterCreateBeanId()
	{
		return this.formLetterCreateBeanId;
	}

	public void setFormLetterCreateBeanId(String formLetterCreateBeanId)
	{
		this.formLetterCreateBeanId = formLetterCreateBeanId;
	}

	public int getFormLetterNo()
	{
		return this.formLetterNo;
	}

	public void setFormLetterNo(int formLetterNo)
	{
		this.formLetterNo = formLetterNo;
	}

	public int getFormLetterSize()
	{
		return this.formLetterSize;
	}

	public void setFormLetterSize(int formLetterSize)
	{
		this.formLetterSize = formLetterSize;
	}

	public String getAddressName()
	{
		return this.addressName;
	}

	public void setAddressName(String addressName)
	{
		this.addressName = addressName;
	}

	public String getMyTabNumber()
	{
		return this.myTabNumber;
	}

	public void setMyTabNumber(String myTabNumber)
	{
		this.myTabNumber = myTabNumber;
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
