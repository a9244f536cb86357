package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * A former version of an object (object info's change history tab).
 */
public class HistoryObjectsItemContainer extends BaseOpenItemContainer
{

	public HistoryObjectsItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "HistoryObjects");
	}
}
