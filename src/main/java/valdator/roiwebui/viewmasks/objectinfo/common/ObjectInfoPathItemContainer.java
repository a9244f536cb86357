package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * An object with its paths (ObjectInfoBean) in the object info tabs (attachments, attached to).
 */
public class ObjectInfoPathItemContainer extends BaseOpenItemContainer
{

	public ObjectInfoPathItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "ObjectInfoPath");
	}
}
