package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of LINKOBJECT objects.
 */
public class LinkObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public LinkObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, LinkObjectClientBean.CLASS_NAME);
	}

	public LinkObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setLink(String value) throws Exception {
		setAttribute(LinkObjectClientBean.LINK_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSubject(String value) throws Exception {
		setAttribute(LinkObjectClientBean.SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
