package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of FOLDERRELATIONOBJECT objects.
 */
public class FolderRelationObjectClientBeanDefinition extends RelationObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public FolderRelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, FolderRelationObjectClientBean.CLASS_NAME);
	}

	public FolderRelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setSubChangeDate(Date value) throws Exception {
		setAttribute(FolderRelationObjectClientBean.SUBCHANGEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
