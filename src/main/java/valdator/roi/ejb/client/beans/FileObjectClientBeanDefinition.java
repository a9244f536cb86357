package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FILEOBJECT objects.
 */
public class FileObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FileObjectClientBean.CLASS_NAME);
	}

	public FileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
