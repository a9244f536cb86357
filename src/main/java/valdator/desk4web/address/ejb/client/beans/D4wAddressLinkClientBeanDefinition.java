package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.LinkObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the links of addresses. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressLinkClientBeanDefinition extends LinkObjectClientBeanDefinition implements Serializable
{
	public D4wAddressLinkClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressLinkClientBean.CLASS_NAME);
	}

	public D4wAddressLinkClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
