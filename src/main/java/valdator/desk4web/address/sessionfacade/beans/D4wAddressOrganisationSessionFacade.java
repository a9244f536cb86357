package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressOrganisationClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Session facade for organisations (with their container): creates or changes the object with its class's definition.
 */
public class D4wAddressOrganisationSessionFacade extends D4wAddressSessionFacade
{
	public D4wAddressOrganisationSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressOrganisationClientBeanDefinition(sessionController));
	}
}
