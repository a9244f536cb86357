package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of ATTRIBUTERELATIONOBJECT objects.
 */
public class AttributeRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AttributeRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AttributeRelationObjectClientBean.CLASS_NAME);
	}

	public AttributeRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
