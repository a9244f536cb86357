package valdator.desk4web.appcalendar.ejb.common;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;

/**
 * The display settings of a calendar: the hours shown (from startTime to endTime, seconds after
 * midnight) and the time step of the rows (seconds), as the calendar holds them
 * (DEFAULTDISPLAYSTARTTIME, DEFAULTDISPLAYENDTIME, DEFAULTDISPLAYTIMESTEP; the same for all users).
 */
public class AppCalendarSettingsUtils
{
	private int startTime = 0;
	private Integer endTime = null;
	private int timeStep = 0;

	/**
	 * loads the settings of the calendar for the user it is shown to
	 */
	public void loadSettings(D4wAppCalendarClientBean calendar, DirectoryUserObjectClientBean user) throws Exception
	{
		startTime = calendar.getDefaultDisplayStartTime();
		endTime = new Integer(calendar.getDefaultDisplayEndTime());
		timeStep = calendar.getDefaultDisplayTimeStep();
	}

	public int getStartTime()
	{
		return startTime;
	}

	public Integer getEndTime()
	{
		return endTime;
	}

	public int getTimeStep()
	{
		return timeStep;
	}
}
