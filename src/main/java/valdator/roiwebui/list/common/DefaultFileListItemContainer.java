package valdator.roiwebui.list.common;

/**
 * An object of a folder's list (area: the folder's area, set by the load helper).
 */
public class DefaultFileListItemContainer extends BaseOpenItemContainer
{

	public DefaultFileListItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, null);
	}
}
