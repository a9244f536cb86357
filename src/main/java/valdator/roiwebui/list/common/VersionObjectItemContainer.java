package valdator.roiwebui.list.common;

/**
 * A version object of the version list.
 */
public class VersionObjectItemContainer extends BaseOpenItemContainer
{

	public VersionObjectItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "VersionObject");
	}
}
