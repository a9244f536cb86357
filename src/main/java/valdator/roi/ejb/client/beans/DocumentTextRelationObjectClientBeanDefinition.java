package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of DOCUMENTTEXTRELATIONOBJECT objects.
 */
public class DocumentTextRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public DocumentTextRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, DocumentTextRelationObjectClientBean.CLASS_NAME);
	}

	public DocumentTextRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
