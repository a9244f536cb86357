package valdator.roiwebui.list.common;

/**
 * An entry of an ACL, or an object of an ACL folder (area RoleAdmin or RoleRoot, set by the load helper).
 */
public class RoleItemContainer extends BaseOpenItemContainer
{

	public RoleItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, null);
	}
}
