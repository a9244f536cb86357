package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

/**
 * A row (time step) of the week grid: its time, its seven day columns, whether it is the first or the last row.
 */
public class AppCalendarDisplayWeekBean
{
	private String actualTimeString = null;
	private AppCalendarWeekColsBean[] columns = null;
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

	public AppCalendarWeekColsBean[] getColumns()
	{
		return this.columns;
	}

	public void setColumns(AppCalendarWeekColsBean[] columns)
	{
		this.columns = columns;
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
