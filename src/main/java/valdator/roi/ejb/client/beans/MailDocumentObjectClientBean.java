package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * A part of a mail (a body in one format, or an attachment), kept as a file.
 */
public class MailDocumentObjectClientBean extends FileObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "MAILDOCUMENTOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new MailDocumentObjectClientBeanDefinition(sessionController);
	}
}
