package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of CHANGEHISTORYRELATIONOBJECT objects.
 */
public class ChangeHistoryRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public ChangeHistoryRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, ChangeHistoryRelationObjectClientBean.CLASS_NAME);
	}

	public ChangeHistoryRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
