package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of USERPROFILEOBJECT objects.
 */
public class UserProfileObjectClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public UserProfileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, UserProfileObjectClientBean.CLASS_NAME);
	}

	public UserProfileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setDirectoryUserObject(DirectoryUserObjectClientBean value) throws Exception {
		setAttribute(UserProfileObjectClientBean.DIRECTORYUSEROBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
