package valdator.desk4web.projecttime.sessionfacade.beans;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * Session facade for project time entries: creates or changes the object with its class's definition.
 */
public class D4wProjectTimeSessionFacade extends GlobalObjectSessionFacade
{
	public D4wProjectTimeSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wProjectTimeClientBeanDefinition(sessionController));
	}
}
