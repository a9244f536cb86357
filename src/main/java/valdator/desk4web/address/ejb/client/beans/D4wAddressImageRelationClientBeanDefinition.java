/*
 * Definition for image relation objects: the one-argument constructor binds the
 * D4WADDRESSIMAGERELATION class name, and the two-argument one passes any given class name
 * straight to AllocationRelationObjectClientBeanDefinition.
 */
package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.AllocationRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class D4wAddressImageRelationClientBeanDefinition extends AllocationRelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressImageRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressImageRelationClientBean.CLASS_NAME);
	}

	public D4wAddressImageRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}

}
