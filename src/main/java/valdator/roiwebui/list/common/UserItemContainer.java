package valdator.roiwebui.list.common;

/**
 * A user, or a folder, of the user list.
 */
public class UserItemContainer extends BaseOpenItemContainer
{

	public UserItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "User");
	}
}
