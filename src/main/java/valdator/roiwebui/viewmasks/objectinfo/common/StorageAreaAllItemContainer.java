package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * A folder above an object (PathInfoBean) in the object info's path tab.
 */
public class StorageAreaAllItemContainer extends BaseOpenItemContainer
{

	public StorageAreaAllItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "StorageAreaAll");
	}
}
