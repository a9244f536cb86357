package valdator.roiwebui.list.common;

/**
 * A session of the session list.
 */
public class SessionInfoItemContainer extends BaseOpenItemContainer
{

	public SessionInfoItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "SessionInfo");
	}
}
