package valdator.desk4web.address.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from address folders to their items. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAddressFolderRelationClientBeanDefinition extends FolderPathRelationObjectClientBeanDefinition implements Serializable
{
	public D4wAddressFolderRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAddressFolderRelationClientBean.CLASS_NAME);
	}

	public D4wAddressFolderRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
