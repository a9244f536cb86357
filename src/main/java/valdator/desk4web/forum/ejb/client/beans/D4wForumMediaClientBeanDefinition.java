package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteMediaObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the media of forum entries. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wForumMediaClientBeanDefinition extends NoteMediaObjectClientBeanDefinition implements Serializable
{
	public D4wForumMediaClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wForumMediaClientBean.CLASS_NAME);
	}

	public D4wForumMediaClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
