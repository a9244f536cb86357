package valdator.desk4web.appcalendar.webservices.beans;

import java.util.Date;

/**
 * The feedback of a user to an appointment: the text, the state and when it was given.
 */
public class UserAppFeedbackBean
{
	private String userName = null;
	private String feedback = null;
	private String feedbackState = null;
	private String lastmodifydateString = null;

	public String getUserName()
	{
		return this.userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getFeedback()
	{
		return this.feedback;
	}

	public void setFeedback(String feedback)
	{
		this.feedback = feedback;
	}

	public String getFeedbackState()
	{
		return this.feedbackState;
	}

	public void setFeedbackState(String feedbackState)
	{
		this.feedbackState = feedbackState;
	}

	public Date transientGetLastmodifydate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.lastmodifydateString);
	}

	public void transientSetLastmodifydate(Date lastmodifydate)
	{
		this.lastmodifydateString = AppCalendarAppointmentBase.changeDateStringFromDate(lastmodifydate);
	}

	public String getLastmodifydateString()
	{
		return this.lastmodifydateString;
	}

	public void setLastmodifydateString(String lastmodifydateString)
	{
		this.lastmodifydateString = lastmodifydateString;
	}
}
