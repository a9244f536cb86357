package valdator.desk4web.appcalendar.webservices.beans;

/**
 * A row (week) of the month grid: its seven day columns.
 */
public class AppCalendarDisplayMonthBean
{
	private AppCalendarMonthColsBean[] columns = null;

	public AppCalendarMonthColsBean[] getColumns()
	{
		return this.columns;
	}

	public void setColumns(AppCalendarMonthColsBean[] columns)
	{
		this.columns = columns;
	}
}
