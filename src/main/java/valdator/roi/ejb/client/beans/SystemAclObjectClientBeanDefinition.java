package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of SYSTEMACLOBJECT objects.
 */
public class SystemAclObjectClientBeanDefinition extends AccessControlListObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public SystemAclObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, SystemAclObjectClientBean.CLASS_NAME);
	}

	public SystemAclObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
