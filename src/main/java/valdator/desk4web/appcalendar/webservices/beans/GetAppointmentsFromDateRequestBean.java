package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

import java.util.Date;

/**
 * The appointments of a calendar in a period, filtered.
 */
public class GetAppointmentsFromDateRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;
	private AppCalendarFilterBean filterBean = null;
	private AppCalendarFilterBean quickFilterBean = null;
	private String startDateString = null;
	private String endDateString = null;

	public ObjectLookupBean getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(ObjectLookupBean calendar)
	{
		this.calendar = calendar;
	}

	public AppCalendarFilterBean getFilterBean()
	{
		return this.filterBean;
	}

	public void setFilterBean(AppCalendarFilterBean filterBean)
	{
		this.filterBean = filterBean;
	}

	public AppCalendarFilterBean getQuickFilterBean()
	{
		return this.quickFilterBean;
	}

	public void setQuickFilterBean(AppCalendarFilterBean quickFilterBean)
	{
		this.quickFilterBean = quickFilterBean;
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
}
