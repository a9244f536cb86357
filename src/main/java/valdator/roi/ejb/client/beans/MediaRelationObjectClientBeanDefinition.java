package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of MEDIARELATIONOBJECT objects.
 */
public class MediaRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MediaRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MediaRelationObjectClientBean.CLASS_NAME);
	}

	public MediaRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
