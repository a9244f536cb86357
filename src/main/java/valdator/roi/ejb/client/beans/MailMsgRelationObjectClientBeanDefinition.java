package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MAILMSGRELATIONOBJECT objects.
 */
public class MailMsgRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MailMsgRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, "MAILMSGRELATIONOBJECT");
	}

	public MailMsgRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
