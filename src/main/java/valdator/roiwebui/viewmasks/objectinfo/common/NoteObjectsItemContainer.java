package valdator.roiwebui.viewmasks.objectinfo.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * A note of an object (object info's notes tab).
 */
public class NoteObjectsItemContainer extends BaseOpenItemContainer
{

	public NoteObjectsItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "NoteObjects");
	}
}
