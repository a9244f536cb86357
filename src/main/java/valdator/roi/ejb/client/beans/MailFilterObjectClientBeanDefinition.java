package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MAILFILTEROBJECT objects.
 */
public class MailFilterObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MailFilterObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MailFilterObjectClientBean.CLASS_NAME);
	}

	public MailFilterObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
