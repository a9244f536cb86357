package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Session facade for the person of an address container: creates or changes the object with its class's definition.
 */
public class D4wAddressPersonSessionFacade extends FileObjectSessionFacade
{
	public D4wAddressPersonSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressPersonClientBeanDefinition(sessionController));
	}
}
