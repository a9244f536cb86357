package valdator.desk4web.projecttime.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating project time entries. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wProjectTimeClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public D4wProjectTimeClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wProjectTimeClientBean.CLASS_NAME);
	}

	public D4wProjectTimeClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
