package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.SessionController;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An access control list. Its entries (AccessControlEntryObjectClientBean) are global objects whose
 * ACL attribute is this list; each grants or revokes the permission bundles to a user or group.
 * After the entries change the list is resolved again (SessionController.resolveAcl), which fills
 * the tables the access checks read.
 */
public class AccessControlListObjectClientBean extends GlobalObjectClientBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "ACCESSCONTROLLISTOBJECT";
	public static String ADMINSAFFECTED_ATTRIBUTE = "ADMINSAFFECTED";

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new AccessControlListObjectClientBeanDefinition(sessionController);
	}

	@ObjDocAttribute("true if the ACL affects administrators")
	public boolean getAdminsAffected() throws Exception {
		return getAttribute(ADMINSAFFECTED_ATTRIBUTE).getBoolean();
	}

	/**
	 * the entries of the list.
	 */
	public AccessControlEntryObjectClientBean[] getAccessControlEntries() throws Exception {
		SuperObjectClientBean[] socb = sessionController.getSuperObjectByAttribute(sessionController, ACL_ATTRIBUTE, this, false,
				sessionController.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME));
		if (socb == null || socb.length == 0) {
			return null;
		}
		AccessControlEntryObjectClientBean[] aces = new AccessControlEntryObjectClientBean[socb.length];
		for (int i = 0; i < socb.length; i++) {
			aces[i] = (AccessControlEntryObjectClientBean) socb[i];
		}
		return aces;
	}

	/**
	 * the entries for the user or group.
	 */
	public AccessControlEntryObjectClientBean[] getAccessControlEntries(DirectoryObjectClientBean grantee) throws Exception {
		AccessControlEntryObjectClientBean[] aces = getAccessControlEntries();
		if (aces == null) {
			return null;
		}
		List<AccessControlEntryObjectClientBean> list = new ArrayList<AccessControlEntryObjectClientBean>();
		for (AccessControlEntryObjectClientBean ace : aces) {
			if (ace.getAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE).getLong() == grantee.getId().longValue()) {
				list.add(ace);
			}
		}
		return list.isEmpty() ? null : list.toArray(new AccessControlEntryObjectClientBean[list.size()]);
	}

	/**
	 * adds an entry (grant or revoke) and resolves the list.
	 */
	public void grantOrRevokeAccess(AccessControlEntryObjectClientBeanDefinition aceDef) throws Exception {
		grantOrRevokeAccess(new AccessControlEntryObjectClientBeanDefinition[] { aceDef });
	}

	/**
	 * adds the entries and resolves the list once.
	 */
	public void grantOrRevokeAccess(AccessControlEntryObjectClientBeanDefinition[] aceDefs) throws Exception {
		if (aceDefs == null) {
			return;
		}
		for (AccessControlEntryObjectClientBeanDefinition aceDef : aceDefs) {
			aceDef.setAcl(this);
			sessionController.createInternalObject(aceDef);
		}
		sessionController.resolveAcl(this);
	}

	public void removeAccessControlEntryObject(AccessControlEntryObjectClientBean ace) throws Exception {
		ace.delete(null);
		sessionController.resolveAcl(this);
	}

	/**
	 * removes the entries (e.g. all of one grantee) and resolves the list once.
	 */
	public void removeAccessControlEntryObject(AccessControlEntryObjectClientBean[] aces) throws Exception {
		if (aces != null) {
			for (AccessControlEntryObjectClientBean ace : aces) {
				ace.delete(null);
			}
		}
		sessionController.resolveAcl(this);
	}

	public void removeAllAccessControlEntryObject() throws Exception {
		AccessControlEntryObjectClientBean[] aces = getAccessControlEntries();
		if (aces != null) {
			for (AccessControlEntryObjectClientBean ace : aces) {
				ace.delete(null);
			}
		}
		sessionController.resolveAcl(this);
	}

	// ---------------------------------------------------------------------------------------------
	// first associated objects
	// ---------------------------------------------------------------------------------------------

	public void addFirstAssociatedRelationObject(GlobalObjectClientBean object) throws Exception {
		addRelationship(object, new FirstAssociatedRelationObjectClientBeanDefinition(sessionController));
	}

	/**
	 * the relation to the object as first associated object, null when there is none.
	 */
	public FirstAssociatedRelationObjectClientBean getFirstAssociatedRelationObject(GlobalObjectClientBean object) throws Exception {
		RelationObjectClientBean[] rel = getRelations(FirstAssociatedRelationObjectClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, object);
		return rel == null || rel.length == 0 ? null : (FirstAssociatedRelationObjectClientBean) rel[0];
	}

	public FirstAssociatedRelationObjectClientBean[] getAllFirstAssociatedRelationObjects() throws Exception {
		RelationObjectClientBean[] rel = getRightwardRelations(FirstAssociatedRelationObjectClientBean.CLASS_NAME);
		if (rel == null) {
			return null;
		}
		FirstAssociatedRelationObjectClientBean[] fa = new FirstAssociatedRelationObjectClientBean[rel.length];
		for (int i = 0; i < rel.length; i++) {
			fa[i] = (FirstAssociatedRelationObjectClientBean) rel[i];
		}
		return fa;
	}

	/**
	 * the objects with this ACL that are in the trash.
	 */
	public GlobalObjectClientBean[] getAllDeletedObjects() throws Exception {
		GlobalObjectClientBean[] deleted = sessionController.getAllDeletedObjects();
		if (deleted == null) {
			return null;
		}
		List<GlobalObjectClientBean> list = new ArrayList<GlobalObjectClientBean>();
		for (GlobalObjectClientBean go : deleted) {
			if (go.getAttribute(ACL_ATTRIBUTE).getLong() == getId().longValue()) {
				list.add(go);
			}
		}
		return list.isEmpty() ? null : list.toArray(new GlobalObjectClientBean[list.size()]);
	}
}
