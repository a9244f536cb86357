package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of ATTRIBUTEXMLOBJECT objects.
 */
public class AttributeXMLObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AttributeXMLObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AttributeXMLObjectClientBean.CLASS_NAME);
	}

	public AttributeXMLObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
