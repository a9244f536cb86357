package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarReminderClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * Session facade for the reminder of an appointment: creates or changes the object with its class's definition.
 */
public class D4wAppCalendarReminderSessionFacade extends GlobalObjectSessionFacade
{
	public D4wAppCalendarReminderSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAppCalendarReminderClientBeanDefinition(sessionController));
	}
}
