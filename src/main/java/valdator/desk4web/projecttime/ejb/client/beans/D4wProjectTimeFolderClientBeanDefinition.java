package valdator.desk4web.projecttime.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating project time folders. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wProjectTimeFolderClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public D4wProjectTimeFolderClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wProjectTimeFolderClientBean.CLASS_NAME);
	}

	public D4wProjectTimeFolderClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
