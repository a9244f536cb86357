package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Relation of a folder (left) to an object deleted from it (right, in the trash); DELETEID is the session of the deletion.
 */
public class FolderDeleteRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FOLDERDELETERELATIONOBJECT";
	public static String DELETEID_ATTRIBUTE = "DELETEID";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderDeleteRelationObjectClientBeanDefinition(sessionController);
	}

	public long getDeleteId() throws Exception {
		return getAttribute(DELETEID_ATTRIBUTE).getLong();
	}
}
