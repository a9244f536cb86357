package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of directory objects (users and groups).
 */
public class DirectoryObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public DirectoryObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, DirectoryObjectClientBean.CLASS_NAME);
	}

	public DirectoryObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
