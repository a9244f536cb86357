package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressMailingListClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Session facade for mailing lists: creates or changes the object with its class's definition.
 */
public class D4wAddressMailingListSessionFacade extends FolderObjectSessionFacade
{
	public D4wAddressMailingListSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressMailingListClientBeanDefinition(sessionController));
	}
}
