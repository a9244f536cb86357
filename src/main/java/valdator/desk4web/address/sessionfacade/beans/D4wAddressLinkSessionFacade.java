package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

/**
 * Session facade for a link of an address container: creates or changes the object with its class's definition.
 */
public class D4wAddressLinkSessionFacade extends GlobalObjectSessionFacade
{
	public D4wAddressLinkSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressLinkClientBeanDefinition(sessionController));
	}
}
