/*
 * Client view of a relation between a left and a right global object, stored as attributes
 * together with a sort sequence, name, and filter flag and date. Most lifecycle operations
 * (recycling, undelete, ACL hand-down, deletion) act on the right object only. They fetch it
 * through getRightObject and skip the step without error when that lookup throws or yields null.
 * Several hooks are left empty here for subclasses such as NoteRelationObjectClientBean to fill
 * in.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CheckUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.interfaces.remote.RelationObjectRemote;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.Date;

public class RelationObjectClientBean extends InternalObjectClientBean implements Serializable {
	/**
	 * Subclasses declare their own static CLASS_NAME, which hides this one rather than overriding
	 * it.
	 */
	public static String CLASS_NAME = "RELATIONOBJECT";

	public static String LEFTOBJECT_ATTRIBUTE = "LEFTOBJECT";

	public static String RIGHTOBJECT_ATTRIBUTE = "RIGHTOBJECT";

	public static String SORTSEQUENCE_ATTRIBUTE = "SORTSEQUENCE";

	public static String NAME_ATTRIBUTE = "NAME";

	public static String FILTERFLAG_ATTRIBUTE = "FILTERFLAG";

	public static String FILTERDATE_ATTRIBUTE = "FILTERDATE";

	public void setLeftObject(GlobalObjectClientBean go) throws Exception {
		setAttribute(LEFTOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(go));
	}

	public void setRightObject(GlobalObjectClientBean go) throws Exception {
		setAttribute(RIGHTOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(go));
	}

	public void setSortSequence(Long value) throws Exception {
		setAttribute(SORTSEQUENCE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setName(String value) throws Exception {
		setAttribute(NAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setFilterFlag(boolean value) throws Exception {
		setAttribute(FILTERFLAG_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	public void setFilterDate(Date value) throws Exception {
		setAttribute(FILTERDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the left Object")
	public GlobalObjectClientBean getLeftObject() throws Exception {
		// The stored attribute is resolved to a full bean within this bean's session controller,
		// while getLeftObjectId below reads the same attribute as a plain id.
		return getAttribute(LEFTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the right Object")
	public GlobalObjectClientBean getRightObject() throws Exception {
		return getAttribute(RIGHTOBJECT_ATTRIBUTE).getGlobalObjectClientBean(sessionController);
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the sorted sequence")
	public Long getSortSequence() throws Exception {
		// The attribute's value is wrapped in a new Long, so this never returns null.
		return new Long(getAttribute(SORTSEQUENCE_ATTRIBUTE).getLong());
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the name of the object")
	public String getName() throws Exception {
		return getAttribute(NAME_ATTRIBUTE).getString();
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the filter flag of the relation object")
	public boolean getFilterFlag() throws Exception {
		return getAttribute(FILTERFLAG_ATTRIBUTE).getBoolean();
	}

	/** CLIENT FUNCTION */
	@ObjDocAttribute("the filter date")
	public Date getFilterDate() throws Exception {
		return getAttribute(FILTERDATE_ATTRIBUTE).getDate();
	}

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new RelationObjectClientBeanDefinition(sessionController);
	}

	/**
	 * relationOffset is passed on to the folder-relation check; the single-argument overload uses
	 * 0.
	 */
	public void deleteToRecycle(GlobalObjectClientBeanDefinition def, int relationOffset) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			// Any lookup failure is swallowed, leaving gocb null so nothing is recycled.
			gocb = getRightObject();
			System.err.println("RO untersuche " + gocb.getName());
		} catch (Exception e) {
		}
		// Recycling proceeds only when the right object's deletor attribute reads 0. If the
		// folder-relation check returns true, the method stops without recycling.
		if (gocb != null && gocb.getAttribute(GlobalObjectClientBean.DELETOR_ATTRIBUTE).getLong() == 0) {
			CheckUtils cu = new CheckUtils();
			if (cu.checkFolderRelation(sessionController, def, gocb, relationOffset)) {
				return;
			}
			gocb.deleteToRecycling(def);
		}
	}

	public void deleteToRecycle(GlobalObjectClientBeanDefinition def) throws Exception {
		this.deleteToRecycle(def, 0);
	}

	public void undelete(GlobalObjectClientBeanDefinition def) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			// As in deleteToRecycle, a failed lookup leaves gocb null and the undelete is skipped.
			gocb = getRightObject();
			System.err.println("undelete RO untersuche " + gocb.getName());
		} catch (Exception e) {
		}
		if (gocb != null) {
			gocb.undelete(def);
		}
	}

	public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
		}
		if (gocb != null) {
			// The ACL is forwarded to the right object; NoteRelationObjectClientBean replaces this
			// with a no-op.
			gocb.leaveAcl(acl, def);
		}
	}

	/**
	 * Empty by default; NoteRelationObjectClientBean overrides it to set the right object's owner.
	 */
	public void leaveOwner(DirectoryUserObjectClientBean owner, SuperObjectClientBeanDefinition def) throws Exception {
	}

	// Rightobject loeschen
	public void deleteRightObject(SuperObjectClientBeanDefinition def) throws Exception {
		GlobalObjectClientBean gocb = null;
		try {
			gocb = getRightObject();
		} catch (Exception e) {
		}
		if (gocb != null) {
			gocb.delete(def);
		}
	}

	public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
		// Copying is delegated to the remote object, which receives the session, the definition,
		// this relation and the new left object.
		RelationObjectRemote remObj = (RelationObjectRemote) getRemoteReference();
		remObj.copyRightObject(sessionController, def, this, newLeftObject);
	}

	public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def) throws Exception {
	}

	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {
	}

	public boolean isConnectedObject() throws Exception {
		return false;
	}

	/**
	 * gives the associated user
	 * 
	 * @return the creator of the RelationObject
	 * @throws Exception
	 */
	public DirectoryUserObjectClientBean getAssociatedUser() throws Exception {
		return getCreator();
	}

	/**
	 * Method to give the id of the left object of the RelationObject
	 * 
	 * @return Long the id of the left object of the RelationObject
	 * @throws Exception
	 */
	@ObjDocAttribute("the id of the left object")
	public Long getLeftObjectId() throws Exception {
		// Reads the raw id from the attribute, avoiding the bean lookup that getLeftObject
		// performs.
		return getAttribute(LEFTOBJECT_ATTRIBUTE).getLong();
	}

	/**
	 * Method to give the id of the right object of the RelationObject
	 * 
	 * @return Long the id of the right object of the RelationObject
	 * @throws Exception
	 */
	@ObjDocAttribute("the id of the right object")
	public Long getRightObjectId() throws Exception {
		return getAttribute(RIGHTOBJECT_ATTRIBUTE).getLong();
	}
}
