package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of a mail (left) to one of its attachments (right).
 */
public class MailAttachmentsRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MAILATTACHMENTSRELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MailAttachmentsRelationObjectClientBeanDefinition(sessionController);
	}
}
