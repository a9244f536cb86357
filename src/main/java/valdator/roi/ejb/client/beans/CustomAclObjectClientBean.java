package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * An access control list made by the users (not a system ACL).
 */
public class CustomAclObjectClientBean extends AccessControlListObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "CUSTOMACLOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new CustomAclObjectClientBeanDefinition(sessionController);
	}
}
