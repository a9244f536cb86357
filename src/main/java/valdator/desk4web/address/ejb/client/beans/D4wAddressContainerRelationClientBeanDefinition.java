package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from an address to its container. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressContainerRelationClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressContainerRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressContainerRelationClientBean.CLASS_NAME);
	}

	public D4wAddressContainerRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
