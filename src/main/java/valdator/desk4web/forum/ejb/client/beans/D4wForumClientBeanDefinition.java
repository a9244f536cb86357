package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating forum topics and answers. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wForumClientBeanDefinition extends NoteObjectClientBeanDefinition implements Serializable
{
	public D4wForumClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wForumClientBean.CLASS_NAME);
	}

	public D4wForumClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
