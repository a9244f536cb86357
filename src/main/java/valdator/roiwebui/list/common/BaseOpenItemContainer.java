package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.webcomponents.filelist.common.ListItemContainer;

/**
 * An object of a list of the web UI with what selects its row's controllers: objects of the object
 * model are named by their class (e.g. FOLDEROBJECT), as the ListEntryController and
 * ListActionController lines of the configuration name them; other objects by their simple
 * class name.
 */
public class BaseOpenItemContainer extends ListItemContainer
{

	public BaseOpenItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier);
	}

	public BaseOpenItemContainer(Object obj, Object parentObj, String displayIdentifier, String areaName)
	{
		super(obj, parentObj, displayIdentifier);
		this.areaName = areaName;
	}

	@Override
	public String getObjectName()
	{
		return getName(obj);
	}

	@Override
	public String getParentObjectName()
	{
		return getName(parentObj);
	}

	@Override
	public String getSubObjectName()
	{
		return getName(subObj);
	}

	protected static String getName(Object o)
	{
		if (o == null)
			return null;
		if (o instanceof SuperObjectClientBean)
			return ((SuperObjectClientBean) o).getClassName();
		return o.getClass().getSimpleName();
	}
}
