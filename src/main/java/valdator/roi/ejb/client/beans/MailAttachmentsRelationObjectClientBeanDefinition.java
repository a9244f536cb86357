package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MAILATTACHMENTSRELATIONOBJECT objects.
 */
public class MailAttachmentsRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MailAttachmentsRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MailAttachmentsRelationObjectClientBean.CLASS_NAME);
	}

	public MailAttachmentsRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
