package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MailFilterObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes mail filters.
 */
public class MailFilterObjectSessionFacade extends FileObjectSessionFacade {

	public MailFilterObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new MailFilterObjectClientBeanDefinition(sessionController));
	}
}
