package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

/**
 * A cell (day and time step) of the week grid: its date, the appointments starting in it, whether appointments fill it and whether it is the first, a middle or the last cell of one.
 */
public class AppCalendarWeekColsBean
{
	private String actualDateString = null;
	private AppCalendarAppointmentBean[] appointment = null;
	private boolean filled = false;
	private boolean first = false;
	private boolean middle = false;
	private boolean last = false;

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

	public AppCalendarAppointmentBean[] getAppointment()
	{
		return this.appointment;
	}

	public void setAppointment(AppCalendarAppointmentBean[] appointment)
	{
		this.appointment = appointment;
	}

	public boolean getFilled()
	{
		return this.filled;
	}

	public void setFilled(boolean filled)
	{
		this.filled = filled;
	}

	public boolean getFirst()
	{
		return this.first;
	}

	public void setFirst(boolean first)
	{
		this.first = first;
	}

	public boolean getMiddle()
	{
		return this.middle;
	}

	public void setMiddle(boolean middle)
	{
		this.middle = middle;
	}

	public boolean getLast()
	{
		return this.last;
	}

	public void setLast(boolean last)
	{
		this.last = last;
	}
}
