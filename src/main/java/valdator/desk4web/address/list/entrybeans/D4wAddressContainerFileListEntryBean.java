package valdator.desk4web.address.list.entrybeans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of a person's address (container) in a file list, with its person and address data.
 */
public class D4wAddressContainerFileListEntryBean extends DefaultEntryBean
{
	private D4wAddressPersonClientBean addressPerson = null;
	private D4wAddressDataClientBean addressData = null;

	public D4wAddressContainerFileListEntryBean(Object object)
	{
		super(object);
	}

	public D4wAddressPersonClientBean getAddressPerson()
	{
		return this.addressPerson;
	}

	public void setAddressPerson(D4wAddressPersonClientBean addressPerson)
	{
		this.addressPerson = addressPerson;
	}

	public D4wAddressDataClientBean getAddressData()
	{
		return this.addressData;
	}

	public void setAddressData(D4wAddressDataClientBean addressData)
	{
		this.addressData = addressData;
	}
}
