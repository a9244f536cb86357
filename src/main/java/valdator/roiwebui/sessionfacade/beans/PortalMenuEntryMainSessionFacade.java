package valdator.roiwebui.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;

/**
 * Creates or changes sections of the portal menu (and of a user's bookmarks).
 */
public class PortalMenuEntryMainSessionFacade extends FolderObjectSessionFacade {

	public PortalMenuEntryMainSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController, PortalMenuEntryMainClientBean.CLASS_NAME));
	}
}
