package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteFileObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A file of a forum entry.
 */
public class D4wForumFileClientBean extends NoteFileObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WFORUMFILE";

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wForumFileClientBeanDefinition(sessionController);
	}
}
