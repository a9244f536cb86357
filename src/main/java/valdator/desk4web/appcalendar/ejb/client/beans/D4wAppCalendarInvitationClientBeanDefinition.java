package valdator.desk4web.appcalendar.ejb.client.beans;

import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition for creating the invitations to an appointment. The constructor that takes a class name is for
 * subclasses with their own class.
 */
public class D4wAppCalendarInvitationClientBeanDefinition extends GlobalObjectClientBeanDefinition implements Serializable
{
	public D4wAppCalendarInvitationClientBeanDefinition(SessionController sessionController) throws Exception
	{
		super(sessionController, D4wAppCalendarInvitationClientBean.CLASS_NAME);
	}

	public D4wAppCalendarInvitationClientBeanDefinition(SessionController sessionController, String className) throws Exception
	{
		super(sessionController, className);
	}
}
