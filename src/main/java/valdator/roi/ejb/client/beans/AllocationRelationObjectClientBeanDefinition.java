package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of ALLOCATIONRELATIONOBJECT objects.
 */
public class AllocationRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AllocationRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AllocationRelationObjectClientBean.CLASS_NAME);
	}

	public AllocationRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
