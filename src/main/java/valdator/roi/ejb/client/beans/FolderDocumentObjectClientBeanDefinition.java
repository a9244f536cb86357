package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FOLDERDOCUMENTOBJECT objects.
 */
public class FolderDocumentObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FolderDocumentObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FolderDocumentObjectClientBean.CLASS_NAME);
	}

	public FolderDocumentObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
