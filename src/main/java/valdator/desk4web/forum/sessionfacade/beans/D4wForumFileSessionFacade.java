package valdator.desk4web.forum.sessionfacade.beans;

import valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * Session facade for the files of forum entries: creates or changes the object with its class's definition.
 */
public class D4wForumFileSessionFacade extends FileObjectSessionFacade
{
	public D4wForumFileSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);

		//Client Bean der Klasse ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wForumFileClientBeanDefinition(sessionController));
	}
}
