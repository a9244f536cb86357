package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.CustomAclObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes custom ACLs.
 */
public class CustomAclObjectSessionFacade extends AccessControlListObjectSessionFacade {

	public CustomAclObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new CustomAclObjectClientBeanDefinition(sessionController));
	}
}
