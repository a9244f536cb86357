package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The rows (weeks) of the month grid.
 */
public class GetMonthAppointmentsArrayResponseBean extends DynaGenericResponseBean
{
	private AppCalendarDisplayMonthBean[] monthDisplayBeans = null;

	public AppCalendarDisplayMonthBean[] getMonthDisplayBeans()
	{
		return this.monthDisplayBeans;
	}

	public void setMonthDisplayBeans(AppCalendarDisplayMonthBean[] monthDisplayBeans)
	{
		this.monthDisplayBeans = monthDisplayBeans;
	}
}
