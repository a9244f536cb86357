package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of NOTERELATIONOBJECT objects.
 */
public class NoteRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoteRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, NoteRelationObjectClientBean.CLASS_NAME);
	}

	public NoteRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
