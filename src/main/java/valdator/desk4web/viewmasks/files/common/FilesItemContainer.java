package valdator.desk4web.viewmasks.files.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * A file of an object, in the files tab of its view mask (area ObjectFiles).
 */
public class FilesItemContainer extends BaseOpenItemContainer
{
	public FilesItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "ObjectFiles");
	}
}
