package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

/**
 * A row of the day grid: its time, its cells (appointments and empty cells), whether it is the first (before the displayed hours) or the last row.
 */
public class AppCalendarDisplayDayBean
{
	private String actualTimeString = null;
	private AppCalendarAppointmentBase[] appointments = null;
	private boolean firstRow = false;
	private boolean lastRow = false;

	public Date transientGetActualTime()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.actualTimeString);
	}

	public void transientSetActualTime(Date actualTime)
	{
		this.actualTimeString = AppCalendarAppointmentBase.changeDateStringFromDate(actualTime);
	}

	public String getActualTimeString()
	{
		return this.actualTimeString;
	}

	public void setActualTimeString(String actualTimeString)
	{
		this.actualTimeString = actualTimeString;
	}

	public AppCalendarAppointmentBase[] getAppointments()
	{
		return this.appointments;
	}

	public void setAppointments(AppCalendarAppointmentBase[] appointments)
	{
		this.appointments = appointments;
	}

	public boolean getFirstRow()
	{
		return this.firstRow;
	}

	public void setFirstRow(boolean firstRow)
	{
		this.firstRow = firstRow;
	}

	public boolean getLastRow()
	{
		return this.lastRow;
	}

	public void setLastRow(boolean lastRow)
	{
		this.lastRow = lastRow;
	}
}
