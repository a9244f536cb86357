package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Folder relation that puts an item into a folder path; RIGHTOBJECTNAME is the name of the item for path lookups.
 */
public class FolderPathRelationObjectClientBean extends FolderRelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FOLDERPATHRELATIONOBJECT";
	public static String RIGHTOBJECTNAME_ATTRIBUTE = "RIGHTOBJECTNAME";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderPathRelationObjectClientBeanDefinition(sessionController);
	}

	public String getRightObjectName() throws Exception {
		return getAttribute(RIGHTOBJECTNAME_ATTRIBUTE).getString();
	}
}
