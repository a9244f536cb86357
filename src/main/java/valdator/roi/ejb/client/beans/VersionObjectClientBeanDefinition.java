package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of VERSIONOBJECT objects.
 */
public class VersionObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public VersionObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, VersionObjectClientBean.CLASS_NAME);
	}

	public VersionObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
