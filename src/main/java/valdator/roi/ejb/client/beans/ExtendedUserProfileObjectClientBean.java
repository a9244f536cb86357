package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A profile of a user for an application (APPLICATION).
 */
public class ExtendedUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "EXTENDEDUSERPROFILEOBJECT";
	public static String APPLICATION_ATTRIBUTE = "APPLICATION";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new ExtendedUserProfileObjectClientBeanDefinition(sessionController);
	}

	public String getApplication() throws Exception {
		return getAttribute(APPLICATION_ATTRIBUTE).getString();
	}
}
