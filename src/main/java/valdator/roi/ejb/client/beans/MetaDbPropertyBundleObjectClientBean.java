package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A bundle of the MetaDb (a folder below /valdator/ngos/MetaDb holding bundles, groups and entries).
 */
public class MetaDbPropertyBundleObjectClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "METADBPROPERTYBUNDLEOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MetaDbPropertyBundleObjectClientBeanDefinition(sessionController);
	}
}
