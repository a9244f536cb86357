package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressFolderClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Session facade for address folders: creates or changes the object with its class's definition.
 */
public class D4wAddressFolderSessionFacade extends D4wAddressSessionFacade
{
	public D4wAddressFolderSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressFolderClientBeanDefinition(sessionController));
	}
}
