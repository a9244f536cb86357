package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;

/**
 * The appointments found (one per day they touch).
 */
public class GetAppointmentsFromDateResponseBean extends DynaGenericResponseBean
{
	private AppCalendarAppointmentBean[] appointments = null;

	public AppCalendarAppointmentBean[] getAppointments()
	{
		return this.appointments;
	}

	public void setAppointments(AppCalendarAppointmentBean[] appointments)
	{
		this.appointments = appointments;
	}
}
