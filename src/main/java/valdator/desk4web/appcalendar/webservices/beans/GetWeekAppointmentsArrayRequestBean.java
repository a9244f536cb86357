package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

import java.util.Date;

/**
 * The week grid of appointments: the appointments, the week, the displayed hours (seconds) and the time step (seconds).
 */
public class GetWeekAppointmentsArrayRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;
	private AppCalendarAppointmentBean[] appointments = null;
	private String startDateString = null;
	private String endDateString = null;
	private int startTime = 0;
	private int endTime = 0;
	private int timeStep = 0;

	public ObjectLookupBean getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(ObjectLookupBean calendar)
	{
		this.calendar = calendar;
	}

	public AppCalendarAppointmentBean[] getAppointments()
	{
		return this.appointments;
	}

	public void setAppointments(AppCalendarAppointmentBean[] appointments)
	{
		this.appointments = appointments;
	}

	public Date transientGetStartDate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.startDateString);
	}

	public void transientSetStartDate(Date startDate)
	{
		this.startDateString = AppCalendarAppointmentBase.changeDateStringFromDate(startDate);
	}

	public String getStartDateString()
	{
		return this.startDateString;
	}

	public void setStartDateString(String startDateString)
	{
		this.startDateString = startDateString;
	}

	public Date transientGetEndDate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.endDateString);
	}

	public void transientSetEndDate(Date endDate)
	{
		this.endDateString = AppCalendarAppointmentBase.changeDateStringFromDate(endDate);
	}

	public String getEndDateString()
	{
		return this.endDateString;
	}

	public void setEndDateString(String endDateString)
	{
		this.endDateString = endDateString;
	}

	public int getStartTime()
	{
		return this.startTime;
	}

	public void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}

	public int getEndTime()
	{
		return this.endTime;
	}

	public void setEndTime(int endTime)
	{
		this.endTime = endTime;
	}

	public int getTimeStep()
	{
		return this.timeStep;
	}

	public void setTimeStep(int timeStep)
	{
		this.timeStep = timeStep;
	}
}
