package valdator.roiwebui.list.common;

/**
 * A hit of a search list (area set by the list: the searched area).
 */
public class SearchItemContainer extends BaseOpenItemContainer
{

	public SearchItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, null);
	}
}
