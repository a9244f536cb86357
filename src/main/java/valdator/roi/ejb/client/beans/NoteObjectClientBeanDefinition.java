package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of NOTEOBJECT objects.
 */
public class NoteObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoteObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, NoteObjectClientBean.CLASS_NAME);
	}

	public NoteObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
