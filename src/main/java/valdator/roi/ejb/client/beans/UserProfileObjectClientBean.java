package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A profile of a user (DIRECTORYUSEROBJECT).
 */
public class UserProfileObjectClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "USERPROFILEOBJECT";
	public static String DIRECTORYUSEROBJECT_ATTRIBUTE = "DIRECTORYUSEROBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new UserProfileObjectClientBeanDefinition(sessionController);
	}

	public void setDirectoryUserObject(DirectoryUserObjectClientBean value) throws Exception {
		setAttribute(DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the user of the profile, read with the given session.
	 */
	public DirectoryUserObjectClientBean getDirectoryUserObject(SessionController sessionController) throws Exception {
		return (DirectoryUserObjectClientBean) getAttribute(DIRECTORYUSEROBJECT_ATTRIBUTE).getDirectoryObjectClientBean(sessionController);
	}
}
