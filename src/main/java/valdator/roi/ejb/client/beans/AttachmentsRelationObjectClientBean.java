package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of an object (left) to one of its attachments (right).
 */
public class AttachmentsRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ATTACHMENTSRELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AttachmentsRelationObjectClientBeanDefinition(sessionController);
	}
}
