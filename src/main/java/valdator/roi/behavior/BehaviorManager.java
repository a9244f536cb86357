package valdator.roi.behavior;

import valdator.roi.common.ClassHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

/**
 * Finds the behaviour of an object and calls its hooks. The BEHAVIOR attribute of the object
 * names a bundle MAIN_MODULE_MANAGEMENT/roi/control/Behavior/&lt;name&gt;/ in the MetaDb; its
 * entry "Class" is the Behavior class, the bundle its settings. Objects without a behaviour name
 * (or with an unknown one) have none.
 */
public class BehaviorManager {

	public static final String BASE_PATH = "MAIN_MODULE_MANAGEMENT/roi/control/Behavior/";

	/**
	 * the behaviour of the object, null when it has none.
	 */
	public static Behavior getBehavior(GlobalObjectClientBean object) throws Exception {
		String name = object.getBehaviorName();
		if (name == null || name.trim().length() == 0) {
			return null;
		}
		SessionController sca = SessionControllerAdmin.getSessionControllerAdmin("BehaviorManager");
		String basePath = BASE_PATH + name.trim() + "/";
		String className = MetaDbSuperCache.getSimplePropertyValue(sca, basePath + "Class");
		if (className == null || className.trim().length() == 0) {
			return null;
		}
		Behavior behavior = (Behavior) ClassHolder.getClassInstance(className.trim()).newInstance();
		behavior.init(sca, object, basePath);
		return behavior;
	}

	public static void afterCreate(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def) throws Exception {
		Behavior behavior = object.getBehavior();
		if (behavior != null) {
			behavior.afterCreate(def);
		}
	}

	public static void beforeUpdate(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def) throws Exception {
		Behavior behavior = object.getBehavior();
		if (behavior != null) {
			behavior.beforeUpdate(def);
		}
	}

	public static void afterUpdate(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def) throws Exception {
		Behavior behavior = object.getBehavior();
		if (behavior != null) {
			behavior.afterUpdate(def);
		}
	}

	public static void beforeDelete(GlobalObjectClientBean object, GlobalObjectClientBeanDefinition def, boolean trash)
			throws Exception {
		Behavior behavior = object.getBehavior();
		if (behavior != null) {
			behavior.beforeDelete(def, trash);
		}
	}
}
