package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of NOTEMEDIAOBJECT objects.
 */
public class NoteMediaObjectClientBeanDefinition extends FileObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoteMediaObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, NoteMediaObjectClientBean.CLASS_NAME);
	}

	public NoteMediaObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
