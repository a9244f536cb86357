package valdator.roi.common;

import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

import java.lang.reflect.Method;

/**
 * Starts workflows of a workflow module. The module names its starter class in the MetaDb entry
 * WORKFLOW_CLASS_KEY; the class has a method startWorkflow(SessionController, String name, String
 * description, String objectId). Without the entry (or the class) there is no workflow.
 */
public class StartWorkflowInterface {

	public static final String WORKFLOW_CLASS_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/Workflow/StartWorkflowClass";

	private static Class<?> getWorkflowClass() {
		try {
			SessionController sca = SessionControllerAdmin.getSessionControllerAdmin("StartWorkflowInterface");
			String className = MetaDbSuperCache.getSimplePropertyValue(sca, WORKFLOW_CLASS_KEY);
			if (className == null || className.trim().length() == 0) {
				return null;
			}
			return ClassHolder.getClassInstance(className.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean hasWorkflow() {
		return getWorkflowClass() != null;
	}

	public static void startWorkflowImpl(SessionController sessionController, String name, String description, String objectId)
			throws Exception {
		Class<?> c = getWorkflowClass();
		if (c == null) {
			throw new Exception("No workflow module installed");
		}
		Method m = c.getMethod("startWorkflow", SessionController.class, String.class, String.class, String.class);
		m.invoke(c.newInstance(), sessionController, name, description, objectId);
	}
}
