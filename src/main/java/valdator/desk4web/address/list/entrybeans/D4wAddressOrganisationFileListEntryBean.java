package valdator.desk4web.address.list.entrybeans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

/**
 * A row of an organisation in a file list, with its address data.
 */
public class D4wAddressOrganisationFileListEntryBean extends DefaultEntryBean
{
	private D4wAddressDataClientBean addressData = null;

	public D4wAddressOrganisationFileListEntryBean(Object object)
	{
		super(object);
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
