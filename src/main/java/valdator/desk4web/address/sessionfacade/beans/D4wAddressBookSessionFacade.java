package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;

/**
 * Session facade for address books: creates or changes the object with its class's definition.
 */
public class D4wAddressBookSessionFacade extends FolderObjectSessionFacade
{
	public D4wAddressBookSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressBookClientBeanDefinition(sessionController));
	}
}
