package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating address data (street, zip, city, ...). The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressDataClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public D4wAddressDataClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressDataClientBean.CLASS_NAME);
	}

	public D4wAddressDataClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
