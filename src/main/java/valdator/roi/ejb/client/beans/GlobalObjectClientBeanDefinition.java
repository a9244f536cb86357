package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

/**
 * Definition of a global object (an object with name, owner, ACL ...).
 */
public class GlobalObjectClientBeanDefinition extends SuperObjectClientBeanDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	public GlobalObjectClientBeanDefinition(SessionController sessionController) throws Exception {
		this(sessionController, GlobalObjectClientBean.CLASS_NAME);
	}

	public GlobalObjectClientBeanDefinition(SessionController sessionController, String className) throws Exception {
		super(sessionController, className);
	}

	/**
	 * sets a reference attribute; null removes it from the definition.
	 */
	protected void setReference(String name, SuperObjectClientBean value) throws Exception {
		setAttribute(name, value == null ? null : AttributeValue.newAttributeValueObject(value));
	}

	public void setName(String value) throws Exception {
		setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public String getName() {
		AttributeValue av = getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		return av == null ? null : av.getString();
	}

	public void setDescription(String value) throws Exception {
		setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setAcl(AccessControlListObjectClientBean acl) throws Exception {
		setReference(GlobalObjectClientBean.ACL_ATTRIBUTE, acl);
	}

	/**
	 * the ACL set in the definition, null when none is set.
	 */
	public AccessControlListObjectClientBean getAcl() throws Exception {
		AttributeValue av = getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);
		return av == null ? null : (AccessControlListObjectClientBean) av.getGlobalObjectClientBean(sessionController);
	}

	public void setOwner(DirectoryUserObjectClientBean user) throws Exception {
		setReference(GlobalObjectClientBean.OWNER_ATTRIBUTE, user);
	}

	public void setCreator(DirectoryUserObjectClientBean user) throws Exception {
		setReference(GlobalObjectClientBean.CREATOR_ATTRIBUTE, user);
	}

	public void setLastModifier(DirectoryUserObjectClientBean user) throws Exception {
		setReference(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, user);
	}

	public void setLastModifyDate(Date value) throws Exception {
		setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setCreateDate(Date value) throws Exception {
		setAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setExpirationDate(Date value) throws Exception {
		setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the main object; null leaves a main object the definition names as it is (the create
	 * callback calls it so for a definition naming its main object, e.g. an answer of a forum
	 * topic or the note of an address).
	 */
	public void setMainObject(GlobalObjectClientBean value) throws Exception {
		if (value != null) {
			setReference(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, value);
		}
	}

	public void setIsFolder(boolean value) throws Exception {
		setAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the folder flag set in the definition, null when not set.
	 */
	public AttributeValue getIsFolderAV() {
		return getAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE);
	}

	public void setSystemFlags(long value) throws Exception {
		setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/**
	 * the scope ACLs the object gets (ids, names or ACL objects), applied by the callback.
	 */
	public void setScopeAcls(long[] aclIds) {
		setSystemOption("setScopeAcls", aclIds);
	}

	public void setScopeAcls(AccessControlListObjectClientBean[] acls) {
		setSystemOption("setScopeAcls", acls);
	}

	/**
	 * the extended attributes (as XML) the object gets, stored by the callback.
	 */
	public void setExtendedAttributesXML(String xml) {
		setSystemOption("extendedAttributesXML", xml);
	}

	/**
	 * the folder the new object is added to.
	 */
	public void setAddToFolderOption(FolderObjectClientBean folder) {
		setSystemOption("addToFolder", folder);
	}

	/**
	 * whether names are checked for characters a file system does not allow.
	 */
	public boolean checkForNotAllowedChars() {
		return true;
	}
}
