package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * Deletes an appointment of a calendar.
 */
public class DeleteD4wAppCalendarAppRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;
	private ObjectLookupBean calendarApp = null;

	public ObjectLookupBean getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(ObjectLookupBean calendar)
	{
		this.calendar = calendar;
	}

	public ObjectLookupBean getCalendarApp()
	{
		return this.calendarApp;
	}

	public void setCalendarApp(ObjectLookupBean calendarApp)
	{
		this.calendarApp = calendarApp;
	}
}
