package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MAILBODYRELATIONOBJECT objects.
 */
public class MailBodyRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MailBodyRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MailBodyRelationObjectClientBean.CLASS_NAME);
	}

	public MailBodyRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
