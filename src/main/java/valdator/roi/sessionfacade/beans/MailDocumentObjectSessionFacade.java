package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MailDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes the parts (bodies, attachments) of mails.
 */
public class MailDocumentObjectSessionFacade extends FileObjectSessionFacade {

	public MailDocumentObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new MailDocumentObjectClientBeanDefinition(sessionController));
	}
}
