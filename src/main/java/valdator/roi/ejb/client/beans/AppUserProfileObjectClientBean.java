package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A setting of an application for a user: keyword and value (APPVALUE, kept as UTF-8 bytes).
 */
public class AppUserProfileObjectClientBean extends ExtendedUserProfileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "APPUSERPROFILEOBJECT";
	public static String APPKEYWORD_ATTRIBUTE = "APPKEYWORD";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AppUserProfileObjectClientBeanDefinition(sessionController);
	}

	public String getAppKeyWord() throws Exception {
		return getAttribute(APPKEYWORD_ATTRIBUTE).getString();
	}

	public void setAppKeyWord(String value) throws Exception {
		setAttribute(APPKEYWORD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public static String APPVALUE_ATTRIBUTE = "APPVALUE";

	public String getAppValue() throws Exception {
		byte[] b = getAttribute(APPVALUE_ATTRIBUTE).getBytes();
		return b == null ? null : new String(b, "UTF-8");
	}

	public void setAppValue(String value) throws Exception {
		setAttribute(APPVALUE_ATTRIBUTE, value == null ? null : AttributeValue.newAttributeValueObject(value.getBytes("UTF-8")));
	}
}
