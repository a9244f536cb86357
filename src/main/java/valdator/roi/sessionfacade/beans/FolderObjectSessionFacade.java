package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FolderObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes folders.
 */
public class FolderObjectSessionFacade extends GlobalObjectSessionFacade {

	public FolderObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new FolderObjectClientBeanDefinition(sessionController));
	}

	/**
	 * with setClassnameFromDestinationFolder the destination folder gives the definition of the
	 * new folder (its own folder class).
	 */
	@Override
	protected GlobalObjectClientBeanDefinition getCreateDefinition() throws Exception {
		if (getClassnameFromDestinationFolder() && getDestinationFolder() != null) {
			SuperObjectClientBeanDefinition def = getDestinationFolder().getFolderObjectCreateDefinition(sessionController, this);
			if (def != null) {
				setGlobalObjectClientBeanDefinition((GlobalObjectClientBeanDefinition) def);
			}
			return getGlobalObjectClientBeanDefinition();
		}
		return super.getCreateDefinition();
	}
}
