package valdator.roiwebui.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;

/**
 * Creates or changes entries of the portal menu (and a user's bookmarks).
 */
public class PortalMenuEntrySessionFacade extends FolderObjectSessionFacade {

	public PortalMenuEntrySessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController, PortalMenuEntryClientBean.CLASS_NAME));
	}
}
