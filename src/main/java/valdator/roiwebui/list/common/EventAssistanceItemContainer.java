/*
 * Wraps event assistance entries for the list under the area name "EventAssistance". The object
 * and sub-object names are the class names of the global objects held by the wrapped
 * EventAssistanceBean values.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;

public class EventAssistanceItemContainer extends BaseOpenItemContainer
{

	public EventAssistanceItemContainer(Object obj, Object parentObj, String displayIdentifier)
	{
		super(obj, parentObj, displayIdentifier);
		areaName = "EventAssistance";
	}

	@Override
	public String getObjectName()
	{
		try
		{
			EventAssistanceBean eventBean = (EventAssistanceBean) obj;
			GlobalObjectClientBean go = eventBean.getGlobalObject();
			// If obj is not an EventAssistanceBean or has no global object, the stack trace is
			// printed and null is returned.
			return go.getClassName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getSubObjectName()
	{
		try
		{
			EventAssistanceBean eventBean = (EventAssistanceBean) subObj;
			GlobalObjectClientBean go = eventBean.getGlobalObject();
			// Same rule for the sub-object; when there is none, a null subObj makes this print a
			// trace and return null.
			return go.getClassName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
