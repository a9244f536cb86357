package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes groups of MetaDb bundles.
 */
public class MetaDbPropertyGroupObjectSessionFacade extends FolderObjectSessionFacade {

	public MetaDbPropertyGroupObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new MetaDbPropertyGroupObjectClientBeanDefinition(sessionController));
	}
}
