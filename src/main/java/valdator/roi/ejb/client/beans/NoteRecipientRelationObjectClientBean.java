package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of a note (left) to one of its recipients (right).
 */
public class NoteRecipientRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "NOTERECIPIENTRELATIONOBJECT";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new NoteRecipientRelationObjectClientBeanDefinition(sessionController);
	}
}
