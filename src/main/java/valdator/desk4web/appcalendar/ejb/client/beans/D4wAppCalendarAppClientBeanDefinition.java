package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating appointments. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAppCalendarAppClientBeanDefinition extends FolderDocumentObjectClientBeanDefinition implements Serializable
{
	public D4wAppCalendarAppClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAppCalendarAppClientBean.CLASS_NAME);
	}

	public D4wAppCalendarAppClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
