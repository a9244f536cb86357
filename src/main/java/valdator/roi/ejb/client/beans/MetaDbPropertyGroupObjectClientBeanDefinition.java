package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of METADBPROPERTYGROUPOBJECT objects.
 */
public class MetaDbPropertyGroupObjectClientBeanDefinition extends FolderObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public MetaDbPropertyGroupObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, MetaDbPropertyGroupObjectClientBean.CLASS_NAME);
	}

	public MetaDbPropertyGroupObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
