package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of ATTACHMENTSRELATIONOBJECT objects.
 */
public class AttachmentsRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AttachmentsRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AttachmentsRelationObjectClientBean.CLASS_NAME);
	}

	public AttachmentsRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
