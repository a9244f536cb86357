package valdator.desk4web.forum.ejb.client.beans;

import valdator.roi.ejb.client.beans.NoteMediaObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A medium (picture, sound, video) of a forum entry.
 */
public class D4wForumMediaClientBean extends NoteMediaObjectClientBean implements Serializable
{
	public static String CLASS_NAME = "D4WFORUMMEDIA";

	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new D4wForumMediaClientBeanDefinition(sessionController);
	}
}
