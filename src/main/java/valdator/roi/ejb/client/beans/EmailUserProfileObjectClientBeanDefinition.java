package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of EMAILUSERPROFILEOBJECT objects.
 */
public class EmailUserProfileObjectClientBeanDefinition extends UserProfileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public EmailUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, EmailUserProfileObjectClientBean.CLASS_NAME);
	}

	public EmailUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setEmailAddress(String value) throws Exception {
		setAttribute(EmailUserProfileObjectClientBean.EMAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
