package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarFeedbackClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * Session facade for the feedback of a user to an appointment: creates or changes the object with its class's definition.
 */
public class D4wAppCalendarFeedbackSessionFacade extends GlobalObjectSessionFacade
{
	public D4wAppCalendarFeedbackSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAppCalendarFeedbackClientBeanDefinition(sessionController));
	}
}
