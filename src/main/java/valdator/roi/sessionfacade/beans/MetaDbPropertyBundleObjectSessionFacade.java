package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes bundles of the MetaDb.
 */
public class MetaDbPropertyBundleObjectSessionFacade extends FolderObjectSessionFacade {

	public MetaDbPropertyBundleObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new MetaDbPropertyBundleObjectClientBeanDefinition(sessionController));
	}
}
