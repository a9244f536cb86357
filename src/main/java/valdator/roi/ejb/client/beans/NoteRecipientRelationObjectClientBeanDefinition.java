package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of NOTERECIPIENTRELATIONOBJECT objects.
 */
public class NoteRecipientRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public NoteRecipientRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, NoteRecipientRelationObjectClientBean.CLASS_NAME);
	}

	public NoteRecipientRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}
}
