package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteFileObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the files of forum entries. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wForumFileClientBeanDefinition extends NoteFileObjectClientBeanDefinition implements Serializable
{
	public D4wForumFileClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wForumFileClientBean.CLASS_NAME);
	}

	public D4wForumFileClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
