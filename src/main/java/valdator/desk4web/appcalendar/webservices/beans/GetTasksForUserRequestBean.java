package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * The tasks of the user in a calendar.
 */
public class GetTasksForUserRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;

	public ObjectLookupBean getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(ObjectLookupBean calendar)
	{
		this.calendar = calendar;
	}
}
