package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * An e-mail address of a user.
 */
public class EmailUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "EMAILUSERPROFILEOBJECT";
	public static String EMAILADDRESS_ATTRIBUTE = "EMAILADDRESS";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new EmailUserProfileObjectClientBeanDefinition(sessionController);
	}

	public String getEmailAddress() throws Exception {
		return getAttribute(EMAILADDRESS_ATTRIBUTE).getString();
	}

	public void setEmailAddress(String value) throws Exception {
		setAttribute(EMAILADDRESS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
