package valdator.roi.timephasedaction.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.timephasedaction.TimePhasedActionInterface;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

/**
 * Base of the time-phased actions. An action is configured in MetaDb below
 * TimePhasedActionUtils.TIMEBASEDACTION_METADB/&lt;action&gt;: its Class, its TextKey and its
 * Parameters, which the actions read with getMethodParameter(Array).
 */
public abstract class BaseAction implements TimePhasedActionInterface
{
	/**
	 * the MetaDb bundle holding the parameters of the action, ending with a slash
	 */
	protected String getMetaDbParametersPath(String action)
	{
		return TimePhasedActionUtils.TIMEBASEDACTION_METADB + "/" + action + "/Parameters/";
	}

	/**
	 * @return the (first) value of the parameter of the action, null when it is not set
	 */
	protected String getMethodParameter(SessionController sessionController, String name, String action) throws Exception
	{
		String[] values = getMethodParameterArray(sessionController, name, action);
		if (values != null && values.length > 0)
		{
			return values[0];
		}
		return null;
	}

	/**
	 * @return all values of the parameter of the action, null when it is not set
	 */
	protected String[] getMethodParameterArray(SessionController sessionController, String name, String action) throws Exception
	{
		MetaDb metaDb = sessionController.getMetaDbInstance();
		try
		{
			return metaDb.getSimplePropertyValue(getMetaDbParametersPath(action) + name);
		}
		catch (Exception e)
		{
			// parameter not set
			return null;
		}
	}

	/**
	 * The action is offered for objects of every class unless the action says otherwise.
	 */
	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception
	{
		return true;
	}

	/**
	 * Runs before invoke, in its own transaction; nothing to do unless the action says otherwise.
	 */
	public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
	}

	/**
	 * Runs after the transaction of invoke is committed; nothing to do unless the action says
	 * otherwise.
	 */
	public void invokePost(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action) throws Exception
	{
	}

	/**
	 * Claims the run of an action that may run only once at a time: false when the caller owns the
	 * run. Actions without such a limit are never running.
	 */
	public boolean isRunning(SystemStatistic stat)
	{
		return false;
	}
}
