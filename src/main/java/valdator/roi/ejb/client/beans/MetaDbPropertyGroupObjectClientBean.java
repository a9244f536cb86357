package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A group of a MetaDb bundle: a folder whose items count as items of the bundle.
 */
public class MetaDbPropertyGroupObjectClientBean extends FolderObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "METADBPROPERTYGROUPOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MetaDbPropertyGroupObjectClientBeanDefinition(sessionController);
	}
}
