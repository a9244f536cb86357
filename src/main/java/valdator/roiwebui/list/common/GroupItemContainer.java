package valdator.roiwebui.list.common;

/**
 * A member of a group, or an object of a group folder (area Group or GroupRoot, set by the load helper).
 */
public class GroupItemContainer extends BaseOpenItemContainer
{

	public GroupItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, null);
	}
}
