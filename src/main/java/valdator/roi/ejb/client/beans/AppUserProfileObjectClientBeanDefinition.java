package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of APPUSERPROFILEOBJECT objects.
 */
public class AppUserProfileObjectClientBeanDefinition extends ExtendedUserProfileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public AppUserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, AppUserProfileObjectClientBean.CLASS_NAME);
	}

	public AppUserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setAppKeyWord(String value) throws Exception {
		setAttribute(AppUserProfileObjectClientBean.APPKEYWORD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
