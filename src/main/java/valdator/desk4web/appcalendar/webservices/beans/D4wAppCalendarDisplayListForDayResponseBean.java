package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The rows of the day grid.
 */
public class D4wAppCalendarDisplayListForDayResponseBean extends DynaGenericResponseBean
{
	private AppCalendarDisplayDayBean[] appCalendarDisplayDayBeans = null;

	public AppCalendarDisplayDayBean[] getAppCalendarDisplayDayBeans()
	{
		return this.appCalendarDisplayDayBeans;
	}

	public void setAppCalendarDisplayDayBeans(AppCalendarDisplayDayBean[] appCalendarDisplayDayBeans)
	{
		this.appCalendarDisplayDayBeans = appCalendarDisplayDayBeans;
	}
}
