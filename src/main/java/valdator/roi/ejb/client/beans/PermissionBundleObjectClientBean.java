package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A named set of access rights (the bits of PERMISSIONS) that ACL entries grant or revoke. An internal object.
 */
public class PermissionBundleObjectClientBean extends InternalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "PERMISSIONBUNDLEOBJECT";
	public static String NAME_ATTRIBUTE = "NAME";
	public static String PERMISSIONS_ATTRIBUTE = "PERMISSIONS";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new PermissionBundleObjectClientBeanDefinition(sessionController);
	}

	public String getName() throws Exception {
		return getAttribute(NAME_ATTRIBUTE).getString();
	}

	public long getAccessLevel() throws Exception {
		return getAttribute(PERMISSIONS_ATTRIBUTE).getLong();
	}
}
