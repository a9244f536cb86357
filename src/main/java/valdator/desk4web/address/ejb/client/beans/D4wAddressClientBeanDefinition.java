package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating addresses (organisations, departments, address folders). The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public D4wAddressClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressClientBean.CLASS_NAME);
	}

	public D4wAddressClientBeanDefinition(SessionController sessionController, String className) throws Exception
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
