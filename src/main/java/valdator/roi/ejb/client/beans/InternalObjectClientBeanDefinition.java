package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of an internal object.
 */
public class InternalObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public InternalObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, InternalObjectClientBean.CLASS_NAME);
	}

	public InternalObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
