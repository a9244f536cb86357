package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of LINKRELATIONOBJECT objects.
 */
public class LinkRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public LinkRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, LinkRelationObjectClientBean.CLASS_NAME);
	}

	public LinkRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
