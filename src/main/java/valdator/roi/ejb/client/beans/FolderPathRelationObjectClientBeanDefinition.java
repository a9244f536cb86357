package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

/**
 * Definition of FOLDERPATHRELATIONOBJECT objects.
 */
public class FolderPathRelationObjectClientBeanDefinition extends FolderRelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FolderPathRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FolderPathRelationObjectClientBean.CLASS_NAME);
	}

	public FolderPathRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setRightObjectName(String value) throws Exception {
		setAttribute(FolderPathRelationObjectClientBean.RIGHTOBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
