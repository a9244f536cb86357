package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from a container to its e-mail addresses. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressEmailRelationClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressEmailRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressEmailRelationClientBean.CLASS_NAME);
	}

	public D4wAddressEmailRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
