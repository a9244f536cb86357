package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of NOTEFILEOBJECT objects.
 */
public class NoteFileObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoteFileObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, NoteFileObjectClientBean.CLASS_NAME);
	}

	public NoteFileObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
