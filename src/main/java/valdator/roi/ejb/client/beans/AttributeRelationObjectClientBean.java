package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of an object (left) to its attribute XML object (right).
 */
public class AttributeRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ATTRIBUTERELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AttributeRelationObjectClientBeanDefinition(sessionController);
	}
}
