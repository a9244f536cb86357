package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MailObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes mails: the header data as attributes, the RFC822 message as content.
 */
public class MailObjectSessionFacade extends FileObjectSessionFacade {

	public MailObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new MailObjectClientBeanDefinition(sessionController));
	}
}
