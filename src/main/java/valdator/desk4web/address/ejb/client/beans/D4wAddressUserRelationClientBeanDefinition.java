package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.RelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from a user to his address. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressUserRelationClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressUserRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressUserRelationClientBean.CLASS_NAME);
	}

	public D4wAddressUserRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
