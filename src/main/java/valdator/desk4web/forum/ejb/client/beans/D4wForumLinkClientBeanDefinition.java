package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteLinkObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the links of forum entries. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wForumLinkClientBeanDefinition extends NoteLinkObjectClientBeanDefinition implements Serializable
{
	public D4wForumLinkClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wForumLinkClientBean.CLASS_NAME);
	}

	public D4wForumLinkClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
