package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * A path an object lies in (PathInfoBean) in the object info's path tab.
 */
public class StorageAreaItemContainer extends BaseOpenItemContainer
{

	public StorageAreaItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "StorageArea");
	}
}
