package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * The personal data of a user: given and family name, language.
 */
public class InfoUserProfileObjectClientBean extends UserProfileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "INFOUSERPROFILEOBJECT";
	public static String GIVENNAME_ATTRIBUTE = "GIVENNAME";
	public static String FAMILYNAME_ATTRIBUTE = "FAMILYNAME";
	public static String LANGUAGE_ATTRIBUTE = "LANGUAGE";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new InfoUserProfileObjectClientBeanDefinition(sessionController);
	}

	public String getGivenName() throws Exception {
		return getAttribute(GIVENNAME_ATTRIBUTE).getString();
	}

	public void setGivenName(String value) throws Exception {
		setAttribute(GIVENNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String getFamilyName() throws Exception {
		return getAttribute(FAMILYNAME_ATTRIBUTE).getString();
	}

	public void setFamilyName(String value) throws Exception {
		setAttribute(FAMILYNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String getLanguage() throws Exception {
		return getAttribute(LANGUAGE_ATTRIBUTE).getString();
	}

	public void setLanguage(String value) throws Exception {
		setAttribute(LANGUAGE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * given and family name, separated by a blank.
	 */
	public String getFullName() throws Exception {
		String given = getGivenName();
		String family = getFamilyName();
		return ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
	}
}
