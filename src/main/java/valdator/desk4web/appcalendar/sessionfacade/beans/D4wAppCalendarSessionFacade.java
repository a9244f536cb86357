package valdator.desk4web.appcalendar.sessionfacade.beans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Session facade for appointment calendars: creates or changes the object with its class's definition.
 */
public class D4wAppCalendarSessionFacade extends FolderObjectSessionFacade
{
	public D4wAppCalendarSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAppCalendarClientBeanDefinition(sessionController));
	}
}
