package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

import java.util.Date;

/**
 * The day grid of a calendar, filtered.
 */
public class D4wAppCalendarDisplayListForDayRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;
	private AppCalendarFilterBean filterBean = null;
	private AppCalendarFilterBean quickFilterBean = null;
	private String dayString = null;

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

	public Date transientGetDay()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.dayString);
	}

	public void transientSetDay(Date day)
	{
		this.dayString = AppCalendarAppointmentBase.changeDateStringFromDate(day);
	}

	public String getDayString()
	{
		return this.dayString;
	}

	public void setDayString(String dayString)
	{
		this.dayString = dayString;
	}
}
