package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Relation of a folder (left) to one of its items (right); SUBCHANGEDATE is the date of the last change below the item.
 */
public class FolderRelationObjectClientBean extends RelationObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FOLDERRELATIONOBJECT";
	public static String SUBCHANGEDATE_ATTRIBUTE = "SUBCHANGEDATE";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderRelationObjectClientBeanDefinition(sessionController);
	}

	public Date getSubChangeDate() throws Exception {
		return getAttribute(SUBCHANGEDATE_ATTRIBUTE).getDate();
	}

	public void setSubChangeDate(Date value) throws Exception {
		setAttribute(SUBCHANGEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
