package valdator.desk4web.address.list.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * An address found by the export search, in the export list (area AddressExport).
 */
public class AddressExportItemContainer extends BaseOpenItemContainer
{
	public AddressExportItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "AddressExport");
	}
}
