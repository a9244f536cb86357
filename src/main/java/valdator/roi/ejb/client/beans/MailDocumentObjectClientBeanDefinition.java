package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MAILDOCUMENTOBJECT objects.
 */
public class MailDocumentObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MailDocumentObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MailDocumentObjectClientBean.CLASS_NAME);
	}

	public MailDocumentObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
