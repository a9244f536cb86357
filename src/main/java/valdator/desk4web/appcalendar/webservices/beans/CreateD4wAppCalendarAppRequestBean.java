package valdator.desk4web.appcalendar.webservices.beans;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;

import java.util.Date;

/**
 * Creates an appointment in a calendar: its values, the users it is for, the reminder of its creator.
 */
public class CreateD4wAppCalendarAppRequestBean extends DynaGenericRequestBean
{
	private ObjectLookupBean calendar = null;
	private int appTyp = 0;
	private String appStartDateString = null;
	private String appEndDateString = null;
	private int appRepeatType = 0;
	private String appRepeatEndDateString = null;
	private String shortDescription = null;
	private String longDescription = null;
	private String invitationDescription = null;
	private String appPrivate = null;
	private int appInternalType = 0;
	private int appStatus = 0;
	private String[] addToUser = null;
	private String[] attachments = null;
	private String reminderStateFromCreator = null;
	private String creator = null;

	public ObjectLookupBean getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(ObjectLookupBean calendar)
	{
		this.calendar = calendar;
	}

	public int getAppTyp()
	{
		return this.appTyp;
	}

	public void setAppTyp(int appTyp)
	{
		this.appTyp = appTyp;
	}

	public Date transientGetAppStartDate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.appStartDateString);
	}

	public void transientSetAppStartDate(Date appStartDate)
	{
		this.appStartDateString = AppCalendarAppointmentBase.changeDateStringFromDate(appStartDate);
	}

	public String getAppStartDateString()
	{
		return this.appStartDateString;
	}

	public void setAppStartDateString(String appStartDateString)
	{
		this.appStartDateString = appStartDateString;
	}

	public Date transientGetAppEndDate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.appEndDateString);
	}

	public void transientSetAppEndDate(Date appEndDate)
	{
		this.appEndDateString = AppCalendarAppointmentBase.changeDateStringFromDate(appEndDate);
	}

	public String getAppEndDateString()
	{
		return this.appEndDateString;
	}

	public void setAppEndDateString(String appEndDateString)
	{
		this.appEndDateString = appEndDateString;
	}

	public int getAppRepeatType()
	{
		return this.appRepeatType;
	}

	public void setAppRepeatType(int appRepeatType)
	{
		this.appRepeatType = appRepeatType;
	}

	public Date transientGetAppRepeatEndDate()
	{
		return AppCalendarAppointmentBase.changeDateFromDateString(this.appRepeatEndDateString);
	}

	public void transientSetAppRepeatEndDate(Date appRepeatEndDate)
	{
		this.appRepeatEndDateString = AppCalendarAppointmentBase.changeDateStringFromDate(appRepeatEndDate);
	}

	public String getAppRepeatEndDateString()
	{
		return this.appRepeatEndDateString;
	}

	public void setAppRepeatEndDateString(String appRepeatEndDateString)
	{
		this.appRepeatEndDateString = appRepeatEndDateString;
	}

	public String getShortDescription()
	{
		return this.shortDescription;
	}

	public void setShortDescription(String shortDescription)
	{
		this.shortDescription = shortDescription;
	}

	public String getLongDescription()
	{
		return this.longDescription;
	}

	public void setLongDescription(String longDescription)
	{
		this.longDescription = longDescription;
	}

	public String getInvitationDescription()
	{
		return this.invitationDescription;
	}

	public void setInvitationDescription(String invitationDescription)
	{
		this.invitationDescription = invitationDescription;
	}

	public String getAppPrivate()
	{
		return this.appPrivate;
	}

	public void setAppPrivate(String appPrivate)
	{
		this.appPrivate = appPrivate;
	}

	public int getAppInternalType()
	{
		return this.appInternalType;
	}

	public void setAppInternalType(int appInternalType)
	{
		this.appInternalType = appInternalType;
	}

	public int getAppStatus()
	{
		return this.appStatus;
	}

	public void setAppStatus(int appStatus)
	{
		this.appStatus = appStatus;
	}

	public String[] getAddToUser()
	{
		return this.addToUser;
	}

	public void setAddToUser(String[] addToUser)
	{
		this.addToUser = addToUser;
	}

	public String[] getAttachments()
	{
		return this.attachments;
	}

	public void setAttachments(String[] attachments)
	{
		this.attachments = attachments;
	}

	public String getReminderStateFromCreator()
	{
		return this.reminderStateFromCreator;
	}

	public void setReminderStateFromCreator(String reminderStateFromCreator)
	{
		this.reminderStateFromCreator = reminderStateFromCreator;
	}

	public String getCreator()
	{
		return this.creator;
	}

	public void setCreator(String creator)
	{
		this.creator = creator;
	}
}
