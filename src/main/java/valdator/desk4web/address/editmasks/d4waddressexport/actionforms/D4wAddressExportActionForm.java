package valdator.desk4web.address.editmasks.d4waddressexport.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the export of the found addresses: their ids, comma separated.
 */
public class D4wAddressExportActionForm extends ActionForm
{
	private String addressIds = null;

	public String getAddressIds()
	{
		return this.addressIds;
	}

	public void setAddressIds(String addressIds)
	{
		this.addressIds = addressIds;
	}
}
