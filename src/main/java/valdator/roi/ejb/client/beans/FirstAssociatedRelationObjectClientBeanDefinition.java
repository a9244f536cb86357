package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FIRSTASSOCIATEDRELATIONOBJECT objects.
 */
public class FirstAssociatedRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FirstAssociatedRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FirstAssociatedRelationObjectClientBean.CLASS_NAME);
	}

	public FirstAssociatedRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
