package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

/**
 * A day of the month grid: its date, whether it belongs to the month (filled) and the appointments starting on it.
 */
public class AppCalendarMonthColsBean
{
	private String actualDateString = null;
	private boolean filled = false;
	private AppCalendarAppointmentBean[] appointment = null;

	public Date transientGetActualDate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.actualDateString);
	}

	public void transientSetActualDate(Date actualDate)
	{
		this.actualDateString = AppCalendarAppointmentBase.changeDateStringFromDate(actualDate);
	}

	public String getActualDateString()
	{
		return this.actualDateString;
	}

	public void setActualDateString(String actualDateString)
	{
		this.actualDateString = actualDateString;
	}

	public boolean getFilled()
	{
		return this.filled;
	}

	public void setFilled(boolean filled)
	{
		this.filled = filled;
	}

	public AppCalendarAppointmentBean[] getAppointment()
	{
		return this.appointment;
	}

	public void setAppointment(AppCalendarAppointmentBean[] appointment)
	{
		this.appointment = appointment;
	}
}
