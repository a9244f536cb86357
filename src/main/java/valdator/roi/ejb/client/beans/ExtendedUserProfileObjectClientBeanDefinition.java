package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of EXTENDEDUSERPROFILEOBJECT objects.
 */
public class ExtendedUserProfileObjectClientBeanDefinition extends UserProfileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public ExtendedUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, ExtendedUserProfileObjectClientBean.CLASS_NAME);
	}

	public ExtendedUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setApplication(String value) throws Exception {
		setAttribute(ExtendedUserProfileObjectClientBean.APPLICATION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
