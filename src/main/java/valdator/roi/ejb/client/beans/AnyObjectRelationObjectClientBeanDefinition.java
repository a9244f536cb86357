package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of ANYOBJECTRELATIONOBJECT objects.
 */
public class AnyObjectRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AnyObjectRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AnyObjectRelationObjectClientBean.CLASS_NAME);
	}

	public AnyObjectRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
