package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation that allocates the right object to the left one (attachments, notes, ...).
 */
public class AllocationRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ALLOCATIONRELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AllocationRelationObjectClientBeanDefinition(sessionController);
	}
}
