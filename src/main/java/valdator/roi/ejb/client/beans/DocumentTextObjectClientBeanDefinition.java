package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of DOCUMENTTEXTOBJECT objects.
 */
public class DocumentTextObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public DocumentTextObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, DocumentTextObjectClientBean.CLASS_NAME);
	}

	public DocumentTextObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
