package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A document that holds other objects as its parts (e.g. a mail with its bodies), with a content of its own.
 */
public class FolderDocumentObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FOLDERDOCUMENTOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderDocumentObjectClientBeanDefinition(sessionController);
	}
}
