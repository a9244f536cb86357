package valdator.roi.interfaces.adminsync;

import valdator.roi.common.ClassHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Tells the admin synchronisation module about changed users and groups. The module names its
 * service class in the MetaDb entry SERVICE_CLASS_KEY (a class with the method syncObject of the
 * same parameters); without it nothing is synchronised.
 */
public class AdminSyncServiceCaller {

	public static final String SERVICE_CLASS_KEY = "MAIN_MODULE_MANAGEMENT/ngosadminsync/control/SyncServiceClass";

	/**
	 * @param object
	 *            the changed user or group
	 * @param parent
	 *            the folder or group the change concerns (may be null)
	 * @param name
	 *            the name of the object (after a rename)
	 * @param oldName
	 *            the name before a rename
	 * @param delete
	 *            the object is being deleted
	 * @param systemOptions
	 *            the system options of the change
	 * @param event
	 *            the callback the change comes from (e.g. "executeAfterUpdate")
	 */
	public void syncObject(SessionController sessionController, GlobalObjectClientBean object, GlobalObjectClientBean parent,
			String name, String oldName, boolean delete, Hashtable systemOptions, String event) throws Exception {
		String className = MetaDbSuperCache.getSimplePropertyValue(sessionController, SERVICE_CLASS_KEY);
		if (className == null || className.trim().length() == 0) {
			return;
		}
		Class<?> c = ClassHolder.getClassInstance(className.trim());
		Method m = c.getMethod("syncObject", SessionController.class, GlobalObjectClientBean.class, GlobalObjectClientBean.class,
				String.class, String.class, boolean.class, Hashtable.class, String.class);
		m.invoke(c.newInstance(), sessionController, object, parent, name, oldName, Boolean.valueOf(delete), systemOptions, event);
	}
}
