package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating address books. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressBookClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public D4wAddressBookClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressBookClientBean.CLASS_NAME);
	}

	public D4wAddressBookClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
