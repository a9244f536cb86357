package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating mailing lists. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressMailingListClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public D4wAddressMailingListClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressMailingListClientBean.CLASS_NAME);
	}

	public D4wAddressMailingListClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
