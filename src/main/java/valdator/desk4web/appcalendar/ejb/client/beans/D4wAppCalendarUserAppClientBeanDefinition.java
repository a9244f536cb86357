package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the appointments of the users of an appointment. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAppCalendarUserAppClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public D4wAppCalendarUserAppClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAppCalendarUserAppClientBean.CLASS_NAME);
	}

	public D4wAppCalendarUserAppClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
