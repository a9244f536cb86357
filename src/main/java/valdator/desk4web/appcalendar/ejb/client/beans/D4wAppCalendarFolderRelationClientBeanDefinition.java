package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the relations from calendar folders to their items. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAppCalendarFolderRelationClientBeanDefinition extends FolderPathRelationObjectClientBeanDefinition implements Serializable
{
	public D4wAppCalendarFolderRelationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAppCalendarFolderRelationClientBean.CLASS_NAME);
	}

	public D4wAppCalendarFolderRelationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
