/*
 * Cron task that splits the TimephasedActions parameter on commas and, for each listed action name
 * in order, runs every due object through TimePhasedActionUtils.findAndRunAction.
 */
package valdator.roi.timephasedaction.common;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.cron.RoiCronTaskInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.statistic.timephasedactions.TimePhasedActionStatistic;

import java.util.Hashtable;

public class TimePhasedActionCron implements RoiCronTaskInterface
{
	private SystemStatistic stat = TimePhasedActionStatistic.getInstance();
	
	public TimePhasedActionCron()
	{		
	}

	@Override
	public void runCronJob(SessionController sessionController, String settingName, Hashtable parameters)
			throws Exception
	{
		if (stat.logInfo())
			stat.info("TimephasedActions Cron Task: " + settingName + ", " + sessionController.getSessionId(), null, null);
		
		String[] timePhasedActions = null;
		try
		{
			// A missing parameter makes the cast yield null and split throw; the exception is
			// swallowed and reported below. Names are not trimmed, so a space after a comma stays
			// in the name.
			timePhasedActions = ((String)parameters.get("TimephasedActions")).split(",");
		}
		catch (Exception e)
		{
		}
		
		if (timePhasedActions == null)
		{
			stat.error("Error in TimePhasedActionCron: " + settingName + " has no associated TimephasedActions", null, null);
			return;
		}
		
		int len = timePhasedActions.length;
		TimePhasedActionUtils tpau =  new TimePhasedActionUtils();
		// One helper instance serves all names; an exception for any name ends the loop and
		// propagates to the cron caller.
		for (int i = 0; i < len; i++)
		{
			tpau.findAndRunAction(sessionController, timePhasedActions[i]);
		}
	}
}
