package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

/**
 * The feedbacks of the users of an appointment (all users but the owner, or the named users; only those in a state, if given).
 */
public class GetUserAppFeedbackRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;
	private ObjectLookupBean calendarApp = null;
	private String[] users = null;
	private String feedbackState = null;

	public ObjectLookupBean getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(ObjectLookupBean calendar)
	{
		this.calendar = calendar;
	}

	public ObjectLookupBean getCalendarApp()
	{
		return this.calendarApp;
	}

	public void setCalendarApp(ObjectLookupBean calendarApp)
	{
		this.calendarApp = calendarApp;
	}

	public String[] getUsers()
	{
		return this.users;
	}

	public void setUsers(String[] users)
	{
		this.users = users;
	}

	public String getFeedbackState()
	{
		return this.feedbackState;
	}

	public void setFeedbackState(String feedbackState)
	{
		this.feedbackState = feedbackState;
	}
}
