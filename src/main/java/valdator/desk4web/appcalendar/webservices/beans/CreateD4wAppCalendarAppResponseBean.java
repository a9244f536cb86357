package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The id of the appointment created.
 */
public class CreateD4wAppCalendarAppResponseBean extends DynaGenericResponseBean
{
	private Long calendarAppId = null;

	public Long getCalendarAppId()
	{
		return this.calendarAppId;
	}

	public void setCalendarAppId(Long calendarAppId)
	{
		this.calendarAppId = calendarAppId;
	}
}
