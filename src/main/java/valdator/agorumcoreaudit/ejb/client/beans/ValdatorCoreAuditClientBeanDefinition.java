/*
 * Collects typed attribute values for an audit entry under the key constants of
 * ValdatorCoreAuditClientBean, so each setter writes the key that the bean's getter of the same
 * name reads. The one-argument constructor fixes the class name to the bean's CLASS_NAME, and
 * getNewDefinition creates the definition that way. The two-argument constructor accepts any class
 * name. Each value is wrapped by AttributeValue.newAttributeValueObject, and its Java type selects
 * the overload, so a long commit id is wrapped as a long and an int action as an int.
 */
package valdator.agorumcoreaudit.ejb.client.beans;

import valdator.roi.ejb.client.beans.InternalObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Attribute values set on the definition of an audit object. It uses the same keys as
 * ValdatorCoreAuditClientBean and offers only setters.
 */
public class ValdatorCoreAuditClientBeanDefinition extends InternalObjectClientBeanDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	public ValdatorCoreAuditClientBeanDefinition(SessionController sessionController) throws Exception {
		// This is the constructor that ValdatorCoreAuditClientBean.getNewDefinition calls.
		super(sessionController, ValdatorCoreAuditClientBean.CLASS_NAME);
	}

	public ValdatorCoreAuditClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		// Lets a caller supply another class name while keeping these audit attribute keys.
		super(sessionController, className);
	}



	public void setCommitId(long value) throws Exception {
		// Entries that share this commit id form the group searched by the commit head lookup in
		// ValdatorCoreAuditCallBack.
		setAttribute(ValdatorCoreAuditClientBean.COMMITID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setReferenceObject(long value) throws Exception {
		// Takes the audited object's id as a long, which the callback's head lookup matches
		// exactly.
		setAttribute(ValdatorCoreAuditClientBean.REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setObjectUuid(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.OBJECTUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setActionDate(Date value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.ACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setUserUuid(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.USERUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setObjectClassName(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.OBJECTCLASSNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setObjectName(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.OBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAction(int value) throws Exception {
		// Pass one of the bean's ACTION_ constants; only create and update entries can inherit the
		// head flag in the callback.
		setAttribute(ValdatorCoreAuditClientBean.ACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setLeftObjectUuid(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.LEFTOBJECTUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setRightObjectUuid(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.RIGHTOBJECTUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setInfo(String value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.INFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAttributesBlob(byte[] attributes) throws Exception {
		// Stores the array as a blob, which the bean returns through getAttributesBlob.
		setAttribute(ValdatorCoreAuditClientBean.ATTRIBUTES_ATTRIBUTE, AttributeValue.newAttributeValueObject(attributes));
	}

	/**
	 * ValdatorCoreAuditCallBack changes the head flags only when a flagged entry is deleted.
	 */
	public void setIsHead(boolean value) throws Exception {
		setAttribute(ValdatorCoreAuditClientBean.ISHEAD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setIsCommitHead(boolean value) throws Exception {
		// This flag is per commit id, while the head flag is per reference object.
		setAttribute(ValdatorCoreAuditClientBean.ISCOMMITHEAD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
}
