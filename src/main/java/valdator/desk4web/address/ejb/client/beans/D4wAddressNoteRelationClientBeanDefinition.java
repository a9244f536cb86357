package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from a container to its notes. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressNoteRelationClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressNoteRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressNoteRelationClientBean.CLASS_NAME);
	}

	public D4wAddressNoteRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
