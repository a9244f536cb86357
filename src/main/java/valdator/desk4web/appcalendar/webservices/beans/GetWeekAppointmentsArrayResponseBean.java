package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The rows of the week grid.
 */
public class GetWeekAppointmentsArrayResponseBean extends DynaGenericResponseBean
{
	private AppCalendarDisplayWeekBean[] weekDisplayBeans = null;

	public AppCalendarDisplayWeekBean[] getWeekDisplayBeans()
	{
		return this.weekDisplayBeans;
	}

	public void setWeekDisplayBeans(AppCalendarDisplayWeekBean[] weekDisplayBeans)
	{
		this.weekDisplayBeans = weekDisplayBeans;
	}
}
