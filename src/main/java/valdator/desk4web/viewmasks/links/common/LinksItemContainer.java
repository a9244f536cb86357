package valdator.desk4web.viewmasks.links.common;

import valdator.roiwebui.list.common.BaseOpenItemContainer;

/**
 * A link of an object, in the links tab of its view mask (area ObjectLinks).
 */
public class LinksItemContainer extends BaseOpenItemContainer
{
	public LinksItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier, "ObjectLinks");
	}
}
