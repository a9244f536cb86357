package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of CUSTOMACLOBJECT objects.
 */
public class CustomAclObjectClientBeanDefinition extends AccessControlListObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomAclObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, CustomAclObjectClientBean.CLASS_NAME);
	}

	public CustomAclObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
