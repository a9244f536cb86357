package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of METADBPROPERTYBUNDLEOBJECT objects.
 */
public class MetaDbPropertyBundleObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MetaDbPropertyBundleObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
	}

	public MetaDbPropertyBundleObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
