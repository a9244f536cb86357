package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FILERELATIONOBJECT objects.
 */
public class FileRelationObjectClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FileRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FileRelationObjectClientBean.CLASS_NAME);
	}

	public FileRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
