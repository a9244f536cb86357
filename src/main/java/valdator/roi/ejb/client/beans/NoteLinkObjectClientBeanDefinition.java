package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of NOTELINKOBJECT objects.
 */
public class NoteLinkObjectClientBeanDefinition extends LinkObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoteLinkObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, NoteLinkObjectClientBean.CLASS_NAME);
	}

	public NoteLinkObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
