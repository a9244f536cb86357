package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;

/**
 * An entry of an access control list (its ACL attribute): grants (or revokes) the permission
 * bundles to the grantee, a user or a group. An internal object.
 */
public class AccessControlEntryObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ACCESSCONTROLENTRYOBJECT";
	public static String ACL_ATTRIBUTE = GlobalObjectClientBean.ACL_ATTRIBUTE;
	public static String GRANTEE_ATTRIBUTE = "GRANTEE";
	public static String GRANTED_ATTRIBUTE = "GRANTED";
	public static String PERMISSIONBUNDLES_ATTRIBUTE = "PERMISSIONBUNDLEOBJECTS";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AccessControlEntryObjectClientBeanDefinition(sessionController);
	}

	/**
	 * the list the entry belongs to.
	 */
	public AccessControlListObjectClientBean getAcl() throws Exception {
		return (AccessControlListObjectClientBean) getAttribute(ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	@ObjDocAttribute("the user or group the entry is for")
	public DirectoryObjectClientBean getGrantee() throws Exception {
		return getAttribute(GRANTEE_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
	}

	@ObjDocAttribute("true: access is granted, false: revoked")
	public boolean getGranted() throws Exception {
		return getAttribute(GRANTED_ATTRIBUTE).getBoolean();
	}

	public PermissionBundleObjectClientBean[] getPermissionBundleObjects() throws Exception {
		// never null: callers read .length ("with no bundles the result is 0"); bundles that no
		// longer exist are left out
		Object[] ids = getAttribute(PERMISSIONBUNDLES_ATTRIBUTE).getObjectArrayObject(sessionController);
		if (ids == null || ids.length == 0) {
			return new PermissionBundleObjectClientBean[0];
		}
		java.util.ArrayList list = new java.util.ArrayList();
		for (int i = 0; i < ids.length; i++) {
			if (!(ids[i] instanceof Number)) {
				continue;
			}
			Object pb = sessionController.getInternalObjectById(new Long(((Number) ids[i]).longValue()));
			if (pb instanceof PermissionBundleObjectClientBean) {
				list.add(pb);
			}
		}
		return (PermissionBundleObjectClientBean[]) list.toArray(new PermissionBundleObjectClientBean[list.size()]);
	}
}
