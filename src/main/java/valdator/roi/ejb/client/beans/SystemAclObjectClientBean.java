/*
 * Client bean for the SYSTEMACLOBJECT class, adding four ACL level constants with consecutive
 * values 12000 to 12003 and supplying its own definition type.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * SystemAclObject ClientBean
 */
public class SystemAclObjectClientBean extends AccessControlListObjectClientBean implements Serializable {

	public static String CLASS_NAME = "SYSTEMACLOBJECT";
	public static final long ACL_PRIVATE = 12000;
	public static final long ACL_PUBLISHED = 12001;
	public static final long ACL_PROTECTED = 12002;
	public static final long ACL_PUBLIC = 12003;

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(
			SessionController sessionController) throws Exception {
		// A new definition bound to the given session controller is built on each call.
		return new SystemAclObjectClientBeanDefinition(sessionController);
	}

}
