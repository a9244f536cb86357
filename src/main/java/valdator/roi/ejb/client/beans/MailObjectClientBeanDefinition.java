package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MAILOBJECT objects.
 */
public class MailObjectClientBeanDefinition extends FolderDocumentObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MailObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MailObjectClientBean.CLASS_NAME);
	}

	public MailObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
