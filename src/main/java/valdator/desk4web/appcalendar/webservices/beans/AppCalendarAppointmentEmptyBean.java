package valdator.desk4web.appcalendar.webservices.beans;

/**
 * A run of empty cells in a row of the day grid: how many columns, its width in percent.
 */
public class AppCalendarAppointmentEmptyBean extends AppCalendarAppointmentBase
{
	private int colSpan = 0;
	private String colType = "empty";
	private int columnWidth = 0;

	public int getColSpan()
	{
		return this.colSpan;
	}

	public void setColSpan(int colSpan)
	{
		this.colSpan = colSpan;
	}

	public String getColType()
	{
		return this.colType;
	}

	public void setColType(String colType)
	{
		this.colType = colType;
	}

	public int getColumnWidth()
	{
		return this.columnWidth;
	}

	public void setColumnWidth(int columnWidth)
	{
		this.columnWidth = columnWidth;
	}
}
