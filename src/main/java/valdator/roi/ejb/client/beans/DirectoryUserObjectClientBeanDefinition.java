package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of users.
 */
public class DirectoryUserObjectClientBeanDefinition extends DirectoryObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public DirectoryUserObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, DirectoryUserObjectClientBean.CLASS_NAME);
	}

	public DirectoryUserObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setAdminenabled(boolean value) throws Exception {
		setAttribute(DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setUniqueName(String value) throws Exception {
		setAttribute(DirectoryUserObjectClientBean.UNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setCredentialManager(String value) throws Exception {
		setAttribute(DirectoryUserObjectClientBean.CREDENTIALMANAGER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
