package valdator.desk4web.appcalendar.ejb.common;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

import java.util.Date;

/**
 * An appointment as the calendar shows it: the appointment, the user whose calendar shows it, the
 * start and end of the piece shown (one occurrence of a repeating appointment, one day of an
 * appointment over several days), its length in milliseconds (timestep) and the number of rows it
 * takes in the day grid.
 */
public class D4wAppCalendarSelectUtil
{
	private D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean = null;
	private DirectoryUserObjectClientBean owner = null;
	private Date startDate = null;
	private Date endDate = null;
	private long timestep = 0;
	private Integer rowCount = null;

	public D4wAppCalendarAppClientBean getD4wAppCalendarAppClientBean()
	{
		return d4wAppCalendarAppClientBean;
	}

	public void setD4wAppCalendarAppClientBean(D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean)
	{
		this.d4wAppCalendarAppClientBean = d4wAppCalendarAppClientBean;
	}

	public DirectoryUserObjectClientBean getOwner()
	{
		return owner;
	}

	public void setOwner(DirectoryUserObjectClientBean owner)
	{
		this.owner = owner;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public long getTimestep()
	{
		return timestep;
	}

	public void setTimestep(long timestep)
	{
		this.timestep = timestep;
	}

	public Integer getRowCount()
	{
		return rowCount;
	}

	public void setRowCount(Integer rowCount)
	{
		this.rowCount = rowCount;
	}
}
