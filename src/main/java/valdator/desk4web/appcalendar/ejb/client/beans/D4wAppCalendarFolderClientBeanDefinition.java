package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating calendar folders. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAppCalendarFolderClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable
{
	public D4wAppCalendarFolderClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAppCalendarFolderClientBean.CLASS_NAME);
	}

	public D4wAppCalendarFolderClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
