package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteLinkObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the links of address notes (class D4WADDRESSNOTELINK; its objects are NoteLinkObjectClientBeans). The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressNoteLinkClientBeanDefinition extends NoteLinkObjectClientBeanDefinition implements Serializable
{
	public D4wAddressNoteLinkClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, "D4WADDRESSNOTELINK");
	}

	public D4wAddressNoteLinkClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
