/*
 * Relation linking an object to a note on its right side. It overrides the inherited ACL and owner
 * hooks so they act on that note directly.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.callback.GlobalObjectCallBack;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;

public class NoteRelationObjectClientBean extends AllocationRelationObjectClientBean implements Serializable {

	/**
	 * Constants.
	 */
	public static String CLASS_NAME = "NOTERELATIONOBJECT";

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new NoteRelationObjectClientBeanDefinition(sessionController);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void copyRightObject(SuperObjectClientBeanDefinition def, SuperObjectClientBean newLeftObject) throws Exception {
		// nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void leaveAclToSubObjects(AccessControlListObjectClientBean acl, GlobalObjectClientBeanDefinition def) throws Exception {
		// Hands the ACL to the right-side note before the parent class spreads it further.
		getRightObject().setAcl(acl);
		super.leaveAclToSubObjects(acl, def);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void leaveScopeAclsToSubObjects(GlobalObjectClientBeanDefinition def) throws Exception {
		// Scope ACLs are applied to the right-side note first, then the inherited handling runs.
		GlobalObjectCallBack.scopeAcls(getSessionController(), getRightObject(), def);
		super.leaveScopeAclsToSubObjects(def);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void leaveAcl(AccessControlListObjectClientBean acl, SuperObjectClientBeanDefinition def) throws Exception {
		// nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void leaveOwner(DirectoryUserObjectClientBean owner, SuperObjectClientBeanDefinition def) throws Exception {
		// Only the right-side note takes the new owner; unlike the ACL hooks, no inherited
		// handling follows.
		getRightObject().setOwner(owner);
	}
}
