package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A link (URL) with a subject.
 */
public class LinkObjectClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "LINKOBJECT";
	public static String LINK_ATTRIBUTE = "LINK";
	public static String SUBJECT_ATTRIBUTE = "SUBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new LinkObjectClientBeanDefinition(sessionController);
	}

	public String getLink() throws Exception {
		return getAttribute(LINK_ATTRIBUTE).getString();
	}

	public void setLink(String value) throws Exception {
		setAttribute(LINK_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String getSubject() throws Exception {
		return getAttribute(SUBJECT_ATTRIBUTE).getString();
	}

	public void setSubject(String value) throws Exception {
		setAttribute(SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
