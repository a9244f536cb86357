package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of an object (left) to any object allocated to it (right).
 */
public class AnyObjectRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ANYOBJECTRELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AnyObjectRelationObjectClientBeanDefinition(sessionController);
	}
}
