package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of INFOUSERPROFILEOBJECT objects.
 */
public class InfoUserProfileObjectClientBeanDefinition extends UserProfileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public InfoUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, InfoUserProfileObjectClientBean.CLASS_NAME);
	}

	public InfoUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setGivenName(String value) throws Exception {
		setAttribute(InfoUserProfileObjectClientBean.GIVENNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setFamilyName(String value) throws Exception {
		setAttribute(InfoUserProfileObjectClientBean.FAMILYNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLanguage(String value) throws Exception {
		setAttribute(InfoUserProfileObjectClientBean.LANGUAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
