package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * An appointment as the user sees it.
 */
public class GetAppointmentResponseBean extends DynaGenericResponseBean
{
	private AppCalendarAppointmentBean appointment = null;

	public AppCalendarAppointmentBean getAppointment()
	{
		return this.appointment;
	}

	public void setAppointment(AppCalendarAppointmentBean appointment)
	{
		this.appointment = appointment;
	}
}
