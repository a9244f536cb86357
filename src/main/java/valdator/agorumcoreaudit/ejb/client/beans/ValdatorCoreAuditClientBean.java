/*
 * Audit entry held as an internal object. Each property is read and written as a named attribute
 * through the inherited getAttribute and setAttribute, wrapped in AttributeValue, with the public
 * string constants as keys. Getters convert with a typed accessor (getLong, getString, getDate,
 * getInteger, getBoolean, getBlob), so each key must be written with the type its getter reads.
 * getNewDefinition ties the bean to ValdatorCoreAuditClientBeanDefinition, which sets the same
 * keys. The entry does not ask for an audit entry of its own and sends no update events.
 */
package valdator.agorumcoreaudit.ejb.client.beans;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDoc;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

/**
 * Places the class in the audit group of the generated object documentation.
 */
@ObjDoc(groups = ObjDoc.Group.AUDIT, description = "The ValdatorCoreAudit")
public class ValdatorCoreAuditClientBean extends InternalObjectClientBean implements Serializable
{
	private static final long serialVersionUID = 1L;


	//define the static values
	public static String CLASS_NAME = "AGORUMCOREAUDIT";
	/**
	 * These keys are shared with ValdatorCoreAuditClientBeanDefinition; commitId, referenceobject
	 * and action also appear as columns in the SQL of ValdatorCoreAuditCallBack.
	 */
	public static String COMMITID_ATTRIBUTE="COMMITID";
	public static String REFERENCEOBJECT_ATTRIBUTE="REFERENCEOBJECT";
	public static String OBJECTUUID_ATTRIBUTE="OBJECTUUID";
	public static String ACTIONDATE_ATTRIBUTE="ACTIONDATE";
	public static String USERUUID_ATTRIBUTE="USERUUID";
	public static String OBJECTCLASSNAME_ATTRIBUTE="OBJECTCLASSNAME";
	public static String OBJECTNAME_ATTRIBUTE="OBJECTNAME";
	public static String ACTION_ATTRIBUTE="ACTION";
	public static String LEFTOBJECTUUID_ATTRIBUTE="LEFTOBJECTUUID";
	public static String RIGHTOBJECTUUID_ATTRIBUTE="RIGHTOBJECTUUID";
	/**
	 * ISHEAD and ISCOMMITHEAD are flags that ValdatorCoreAuditCallBack moves to the highest
	 * remaining id when a flagged entry is deleted.
	 */
	public static String ISHEAD_ATTRIBUTE = "ISHEAD";
	public static String INFO_ATTRIBUTE = "INFO";
	/**
	 * Key for a raw byte array, used only by the attributes blob accessors.
	 */
	public static String ATTRIBUTES_ATTRIBUTE = "ATTRIBUTES";
	public static String ISCOMMITHEAD_ATTRIBUTE = "ISCOMMITHEAD";

	/**
	 * Copies of the AuditUtil action codes, so values stored here match the platform's;
	 * ValdatorCoreAuditCallBack queries with the AuditUtil codes directly.
	 */
	public static int ACTION_CREATE = AuditUtil.ACTION_CREATE;
	public static int ACTION_UPDATE = AuditUtil.ACTION_UPDATE;
	public static int ACTION_DELETE = AuditUtil.ACTION_DELETE;
	public static int ACTION_AUDIT_ENTRY_DISABLED = AuditUtil.ACTION_AUDIT_ENTRY_DISABLED;


	/**
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#getNewDefinition(valdator.roi.ejb.common.SessionController)
	 */
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		// Uses the one-argument constructor, which binds the definition to CLASS_NAME.
		return new ValdatorCoreAuditClientBeanDefinition(sessionController);
	}


	// start attribute accessor

	public void setCommitId(long value) throws Exception {
		// Stored as a long; the callback groups entries of one commit by this value.
		setAttribute(COMMITID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the commit id
	 */
	@ObjDocAttribute("the commit id")
	public long getCommitId() throws Exception {
		return getAttribute(COMMITID_ATTRIBUTE).getLong();
	}

	public void setReferenceObject(long value) throws Exception {
		// Holds the audited object's id rather than its uuid, and the head lookup in the callback
		// compares it by equality.
		setAttribute(REFERENCEOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the refernce object id
	 */
	@ObjDocAttribute("the refernce object id")
	public long getReferenceObject() throws Exception {
		return getAttribute(REFERENCEOBJECT_ATTRIBUTE).getLong();
	}

	public void setObjectUuid(String value) throws Exception {
		setAttribute(OBJECTUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the object uuid
	 */
	@ObjDocAttribute("the object uuid")
	public String getObjectUuid() throws Exception {
		return getAttribute(OBJECTUUID_ATTRIBUTE).getString();
	}

	public void setActionDate(Date value) throws Exception {
		setAttribute(ACTIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the action date
	 */
	@ObjDocAttribute("the action date")
	public Date getActionDate() throws Exception {
		// Reads back the Date stored by setActionDate.
		return getAttribute(ACTIONDATE_ATTRIBUTE).getDate();
	}

	public void setUserUuid(String value) throws Exception {
		setAttribute(USERUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the user uuid
	 */
	@ObjDocAttribute("the user uuid")
	public String getUserUuid() throws Exception {
		return getAttribute(USERUUID_ATTRIBUTE).getString();
	}

	public DirectoryUserObjectClientBean getUser() throws Exception {
		// Resolves the stored uuid through the session controller and casts the result, so the
		// uuid must belong to a DirectoryUserObjectClientBean.
		return (DirectoryUserObjectClientBean) sessionController.getGlobalObjectByUUID(getUserUuid());
	}

	public void setObjectClassName(String value) throws Exception {
		setAttribute(OBJECTCLASSNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the object class name
	 */
	@ObjDocAttribute("the object class name")
	public String getObjectClassName() throws Exception {
		return getAttribute(OBJECTCLASSNAME_ATTRIBUTE).getString();
	}

	public void setObjectName(String value) throws Exception {
		setAttribute(OBJECTNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the object name
	 */
	@ObjDocAttribute("the object name")
	public String getObjectName() throws Exception {
		return getAttribute(OBJECTNAME_ATTRIBUTE).getString();
	}

	public void setAction(int value) throws Exception {
		// Stored as an int; the values come from the ACTION_ constants, and the callback's head
		// lookup considers only ACTION_CREATE and ACTION_UPDATE.
		setAttribute(ACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the action
	 */
	@ObjDocAttribute("the action")
	public int getAction() throws Exception {
		return getAttribute(ACTION_ATTRIBUTE).getInteger();
	}

	public void setLeftObjectUuid(String value) throws Exception {
		setAttribute(LEFTOBJECTUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the left object id
	 */
	@ObjDocAttribute("the left object id")
	public String getLeftObjectUuid() throws Exception {
		return getAttribute(LEFTOBJECTUUID_ATTRIBUTE).getString();
	}

	public void setRightObjectUuid(String value) throws Exception {
		setAttribute(RIGHTOBJECTUUID_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the right object uuid
	 */
	@ObjDocAttribute("the right object uuid")
	public String getRightObjectUuid() throws Exception {
		return getAttribute(RIGHTOBJECTUUID_ATTRIBUTE).getString();
	}

	public void setInfo(String value) throws Exception {
		setAttribute(INFO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the info
	 */
	@ObjDocAttribute("the info")
	public String getInfo() throws Exception {
		return getAttribute(INFO_ATTRIBUTE).getString();
	}

	/**
	 * When a head entry is deleted, ValdatorCoreAuditCallBack sets this on the highest remaining
	 * create or update entry of the same reference object.
	 */
	public void setIsHead(boolean value) throws Exception {
		setAttribute(ISHEAD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * return if is head
	 */
	@ObjDocAttribute("return if is head")
	public boolean getIsHead() throws Exception {
		// Read by the callback to decide whether the head flag must be handed on before deletion.
		return getAttribute(ISHEAD_ATTRIBUTE).getBoolean();
	}

	public void setIsCommitHead(boolean value) throws Exception {
		// Works like the head flag, but per commit id rather than per reference object.
		setAttribute(ISCOMMITHEAD_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * return if commit head
	 */
	@ObjDocAttribute("return if commit head")
	public boolean getIsCommitHead() throws Exception {
		return getAttribute(ISCOMMITHEAD_ATTRIBUTE).getBoolean();
	}

	/**
	 * Stored as raw bytes under ATTRIBUTES; this bean does not interpret them.
	 */
	public void setAttributesBlob(byte[] value) throws Exception {
		setAttribute(ATTRIBUTES_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public byte[] getAttributesBlob() throws Exception {
		return getAttribute(ATTRIBUTES_ATTRIBUTE).getBlob();
	}


	// end attribute accessor


	/**
	 * @see valdator.roi.ejb.client.beans.SuperObjectClientBean#makeAuditEntry()
	 */
	@Override
	public int makeAuditEntry() {
		// Returns AuditUtil.ACTION_EXT_NOT_ENTRY rather than a create, update or delete code.
		return AuditUtil.ACTION_EXT_NOT_ENTRY;
	}

	/**
	 * define if update events are sent for this object.
	 */
	@Override
	public boolean sendUpdateEvents() 
	{
		//return true if the events should be send
		return false;
	}
}
