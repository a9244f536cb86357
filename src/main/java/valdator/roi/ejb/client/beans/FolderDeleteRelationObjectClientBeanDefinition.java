package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FOLDERDELETERELATIONOBJECT objects.
 */
public class FolderDeleteRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FolderDeleteRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FolderDeleteRelationObjectClientBean.CLASS_NAME);
	}

	public FolderDeleteRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setDeleteId(Long value) throws Exception {
		setAttribute(FolderDeleteRelationObjectClientBean.DELETEID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
