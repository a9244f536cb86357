package valdator.roi.interfaces.timephasedaction;

import valdator.commons.statistic.SystemStatistic;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * An action run on an object at a set time (time phased action).
 */
public interface TimePhasedActionInterface {

	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action)
			throws Exception;

	public boolean hasAccess(SystemStatistic stat, SessionController sessionController, String className, String action) throws Exception;

	public void invokeFast(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action)
			throws Exception;

	public void invoke(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action)
			throws Exception;

	public void invokePost(SystemStatistic stat, SessionController sessionController, GlobalObjectClientBean clientBean, String action)
			throws Exception;

	public boolean isRunning(SystemStatistic stat);
}
