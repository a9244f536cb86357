package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Session facade for appointments: creates or changes an appointment (its long description as
 * content); the system options of the facade (users to add or remove, reminders, feedbacks,
 * invitation text) reach the appointment's callback with its definition.
 */
public class D4wAppCalendarAppSessionFacade extends FileObjectSessionFacade
{
	public D4wAppCalendarAppSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean für den Termin ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAppCalendarAppClientBeanDefinition(sessionController));
	}
}
