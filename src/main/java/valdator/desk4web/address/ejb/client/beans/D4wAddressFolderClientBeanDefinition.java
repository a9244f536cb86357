package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating address folders. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressFolderClientBeanDefinition extends D4wAddressClientBeanDefinition implements Serializable
{
	public D4wAddressFolderClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressFolderClientBean.CLASS_NAME);
	}

	public D4wAddressFolderClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

	/**
	 * Matches the bean: address names are not checked for not allowed characters.
	 */
	public boolean checkForNotAllowedChars() {
		return false;
	}
}
