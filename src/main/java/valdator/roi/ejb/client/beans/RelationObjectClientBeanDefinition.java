package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of a relation between a left and a right object.
 */
public class RelationObjectClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public RelationObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, RelationObjectClientBean.CLASS_NAME);
	}

	public RelationObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	public void setLeftObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, value == null ? null : AttributeValue.newAttributeValueObject(value));
	}

	public void setRightObject(GlobalObjectClientBean value) throws Exception {
		setAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, value == null ? null : AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the left object set in the definition, null when none is set.
	 */
	public GlobalObjectClientBean getLeftObject() throws Exception {
		AttributeValue av = getAttribute(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
		return av == null ? null : av.getGlobalObjectClientBean(sessionController);
	}

	/**
	 * the right object set in the definition, null when none is set.
	 */
	public GlobalObjectClientBean getRightObject() throws Exception {
		AttributeValue av = getAttribute(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
		return av == null ? null : av.getGlobalObjectClientBean(sessionController);
	}

	public void setName(String value) throws Exception {
		setAttribute(RelationObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setSortSequence(Long value) throws Exception {
		setAttribute(RelationObjectClientBean.SORTSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setFilterFlag(boolean value) throws Exception {
		setAttribute(RelationObjectClientBean.FILTERFLAG_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setFilterDate(Date value) throws Exception {
		setAttribute(RelationObjectClientBean.FILTERDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
