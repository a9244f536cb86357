/*
 * Lifecycle hooks for directory group objects. Before create, the hooks default the folder flag,
 * copy the name into the owner unique name and, outside synchronization, create an ACL for the
 * group. After create, they rename that ACL with the group UUID, apply the member additions and
 * removals passed as system options, grant the group a bundle on its own ACL and notify admin
 * sync. Updates keep the owner name in step with renames and apply member changes. Deletes clear
 * ACL entries and memberships. A per-session GenericCache holds a "noAdminSyncFor_<id>" marker
 * while a create, delete or update hook runs, and an after-update hook that finds that marker
 * already present skips its own admin sync call.
 */
package valdator.roi.ejb.callback;

import valdator.commons.cache.GenericCache;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.interfaces.adminsync.AdminSyncServiceCaller;

import java.util.Vector;

public class DirectoryGroupObjectCallBack extends CustomDirectoryObjectCallBack {
	
	public static final String METADB_BASE = "MAIN_GROUP_MANAGEMENT";
	private String METADB_SYSTEM_OPTION = "GroupMetaDbGroupPath";

	@Override
	public void executeBeforeCreate(final SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception {
		DirectoryGroupObjectClientBeanDefinition gDef = (DirectoryGroupObjectClientBeanDefinition) def;
		// A null attribute value means the caller gave no folder flag, so it defaults to true; an
		// explicit false is kept.
		if (gDef.getIsFolderAV() == null) {
			gDef.setIsFolder(true);
		}
		// The owner unique name mirrors the group name; executeBeforeUpdate repeats this whenever
		// the name changes.
		gDef.setOwnerUniqueName(gDef.getName());
		// During synchronization no ACL is created, so the setGroupToAcl flag is never set and the
		// self-grant after create does not happen.
		if (!sessionController.isInSychronization()) {
			createDirectoryGroupAcl(sessionController, (DirectoryObjectClientBeanDefinition) def);
		}
		// The parent hook runs last, so it sees the ACL attribute and option set by
		// createDirectoryGroupAcl.
		super.executeBeforeCreate(sessionController, def);
	}
	

	@Override
	public void executeBeforeDelete(final SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		GenericCache cache = null;
		// The key is tied to this object's id, so markers for different groups in one session do
		// not interfere.
		String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		try {
			cache = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 1000000, 8000000);
			// While this marker exists, any after-update hook for the same group in this session
			// skips admin sync, including updates caused by the removals below.
			cache.put(adminSyncKey, "");
			System.err.println("put (Delete): "+adminSyncKey);
			
			// notify admin sync about the deleted group
			AdminSyncServiceCaller syncServiceCaller = new AdminSyncServiceCaller();
			// The sync happens before entries and members are removed; this is the only call in
			// this class that passes true for that flag.
			syncServiceCaller.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, null, null, true, def.getAllSystemOption(), "executeBeforeDelete");

			DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) clientBean;
			AclUserResolver aclUserResolver = new AclUserResolver(sessionController);
			// The group's ACL entries are removed first, then its direct memberships, and only
			// then does the parent delete hook run.
			aclUserResolver.removeAllEntrysFromDirectoryObject(group);
			group.removeMembers(group.getDirectMembers());
			super.executeBeforeDelete(sessionController, def, clientBean);
		} finally {
			// The null check covers a failure inside getInstance, and the marker is removed even
			// when a step above throws.
			if (cache != null && cache.contains(adminSyncKey)){
				System.err.println("remove (Delete): "+adminSyncKey);
				cache.remove(adminSyncKey);
			}
		}
	}
	
	@Override
	public void executeBeforeUpdate(final SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		// The attribute is non-null only when this update sets a new name.
		AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		if (av != null) {
			def.setAttribute(DirectoryGroupObjectClientBean.OWNERUNIQUENAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(av.getString()));
		}
		// Member changes are applied before the parent update hook runs.
		addOrRemoveMembers(sessionController, (DirectoryGroupObjectClientBeanDefinition) def, (DirectoryGroupObjectClientBean) clientBean);
		super.executeBeforeUpdate(sessionController, def, clientBean);
	}
	
	@Override
	public void executeAfterCreate(final SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		GenericCache cache = null;
		String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		
		DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) clientBean;
		AccessControlListObjectClientBean acl = group.getAcl();
		// createDirectoryGroupAcl named the ACL from the definition id; for example, id 42 gives
		// "ACL_GROUP_42", which becomes "ACL_GROUP_" followed by the group UUID.
		if (acl.getName().startsWith("ACL_GROUP_" + group.getId())) {
			acl.setName("ACL_GROUP_" + group.getUUID());
		}
		
		try{
			// Member changes and the self-grant run before the marker is put, so update hooks they
			// trigger still perform their own admin sync.
			addOrRemoveMembers(sessionController, (DirectoryGroupObjectClientBeanDefinition) def, (DirectoryGroupObjectClientBean) clientBean);
			setGroupToAcl(sessionController, (DirectoryObjectClientBeanDefinition) def, (DirectoryGroupObjectClientBean) clientBean);
			
			cache = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 1000000, 8000000);
			cache.put(adminSyncKey, "");
			System.err.println("put (create): "+adminSyncKey);

			// The parent create hook runs while the marker is present, so updates it triggers on
			// this group skip admin sync.
			super.executeAfterCreate(sessionController, def, clientBean);
			
			// notify admin sync about the created group
			AdminSyncServiceCaller syncServiceCaller = new AdminSyncServiceCaller();
			syncServiceCaller.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, null, null, false, def.getAllSystemOption(), "executeAfterCreate");
		} finally {
			if (cache != null && cache.contains(adminSyncKey)){
				System.err.println("remove (create): "+adminSyncKey);
				cache.remove(adminSyncKey);
			}
		}
		
	}

	@Override
	public void executeAfterUpdate(final SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
		GenericCache cache = null;
		String adminSyncKey = "noAdminSyncFor_" + ((GlobalObjectClientBean) clientBean).getId();
		
		// On a rename, name becomes the new value from the definition and oldName the bean's name.
		// For example, bean "staff" with definition name "team" gives name "team" and oldName
		// "staff"; without a rename, oldName stays null.
		String name = ((GlobalObjectClientBean) clientBean).getName();
		AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		String oldName = null;
		if (av != null) {
			oldName = name;
			name = av.getString();
		}
		
		cache = GenericCache.getInstance("AdminSyncGenericCache_" + sessionController.getSessionId(), 10000, 10000, 80000);
		// A present marker means another hook for this group is already running in this session;
		// in that case only the parent hook runs and no sync call is made.
		if (!cache.contains(adminSyncKey)) {
			try {
				System.err.println("put (Update): "+adminSyncKey);
				cache.put(adminSyncKey, "");
				super.executeAfterUpdate(sessionController, def, clientBean);
				
				// notify admin sync about the updated group, including a rename
				AdminSyncServiceCaller syncServiceCaller = new AdminSyncServiceCaller();
				syncServiceCaller.syncObject(sessionController, (GlobalObjectClientBean) clientBean, null, name, oldName, false, def.getAllSystemOption(), "executeAfterUpdate");
			} finally {
				if (cache != null && cache.contains(adminSyncKey)) {
					System.err.println("remove (Update) : "+adminSyncKey);
					cache.remove(adminSyncKey);
				}
			}
		} else { // skip AdminSync
			super.executeAfterUpdate(sessionController, def, clientBean);
		}
	}

	/**
	 * Removals run before additions, and affected ACLs are resolved once if either step changed
	 * the membership.
	 */
	private void addOrRemoveMembers(SessionController sessionController, DirectoryObjectClientBeanDefinition def, DirectoryGroupObjectClientBean group) throws Exception {
		boolean resolveAcls = false;
		if (removeMembers(sessionController, def, group)) {
			resolveAcls = true;
		}
		if (addMember(sessionController, def, group)) {
			resolveAcls = true;
		}
		if (resolveAcls) {
			sessionController.resolveAffectedAcls(group);
		}
	}

	private boolean removeMembers(SessionController sessionController, DirectoryObjectClientBeanDefinition def, DirectoryGroupObjectClientBean group) throws Exception {
		boolean removed = false;
		
		// The option holds the objects to remove; without it nothing is removed and false is
		// returned.
		if (def.getSystemOption("groupRemoveMembers") != null) {
			DirectoryObjectClientBean[] dObjects = (DirectoryObjectClientBean[]) def.getSystemOption("groupRemoveMembers");
			if (dObjects != null) {
				int len = dObjects.length;
				for (int i = 0; i < len; i++) {
					// Quota is reloaded for each object before its membership is removed.
					QuotaHelper.reloadQuota(dObjects[i]);
					onlyRemoveMember(sessionController, group, dObjects[i]);
				}
				// This marks the definition so that update callbacks are performed.
				def.setSystemOption("PerformUpdateCallbacks", "");
				removed = true;
			}
		}
		
		return removed;
	}

	/**
	 * Removes the first group member relation between the group and the given object.
	 */
	private void onlyRemoveMember(SessionController sessionController, DirectoryGroupObjectClientBean group, DirectoryObjectClientBean dObject) throws Exception {
		RelationObjectClientBean[] relArr = null;
		
		// Null entries in the removal array are skipped.
		if (dObject != null) {
			relArr = group.getRelations(GroupMemberRelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, dObject);
			if (relArr != null && relArr.length > 0) {
				group.removeRelationship(relArr[0]);
			}
		}
	}

	private boolean addMember(SessionController sessionController, DirectoryObjectClientBeanDefinition def, DirectoryGroupObjectClientBean group) throws Exception {
		DirectoryObjectClientBean[] dObjects = null;
		boolean added = false;
		
		// Without this option there is nothing to add, so the method returns false before any
		// relation definition is built.
		if (def.getSystemOption("groupAddMembers") != null) {
			dObjects = (DirectoryObjectClientBean[]) def.getSystemOption("groupAddMembers");
		} else {
			return false;
		}
		
		// primary group handling
		boolean primaryGroup = false;
		// The presence of "groupAddMembersPrimaryGroup" gates reading "primaryGroup". A missing or
		// non-Boolean "primaryGroup" throws inside the try and leaves the flag false.
		if (def.getSystemOption("groupAddMembersPrimaryGroup") != null) {
			try {
				primaryGroup = ((Boolean) def.getSystemOption("primaryGroup")).booleanValue();
			} catch (Exception e) {
			}
		}
		
		GroupMemberRelationObjectClientBeanDefinition rel = new GroupMemberRelationObjectClientBeanDefinition(sessionController);
		Vector membersArr = new Vector();
		DirectoryObjectClientBean[] dObjectsNoGroupMembers = null;
		if (dObjects != null) {
			int len = dObjects.length;
			for (int i = 0; i < len; i++) {
				// Objects that are already direct members are filtered out, so existing
				// memberships are not created again.
				if (group.isDirectMember(dObjects[i]) == false) {
					membersArr.addElement(dObjects[i]);
				}
			}
			len = membersArr.size();
			if (len > 0) {
				dObjectsNoGroupMembers = new DirectoryObjectClientBean[len];
				for (int i = 0; i < len; i++) {
					dObjectsNoGroupMembers[i] = (DirectoryObjectClientBean) membersArr.elementAt(i);
					QuotaHelper.reloadQuota(dObjectsNoGroupMembers[i]);
				}
			}
		}
		// For example, if three objects are requested and two are already members, one object is
		// added in a single addRelationship call.
		if (dObjectsNoGroupMembers != null && dObjectsNoGroupMembers.length > 0) {
			// The same primary-group flag applies to every relation created in this batch.
			rel.setPrimaryGroup(primaryGroup);
			group.addRelationship(dObjectsNoGroupMembers, rel);
			def.setSystemOption("PerformUpdateCallbacks", "");
			added = true;
		}
		
		return added;
	}

	private void setGroupToAcl(SessionController sessionController, DirectoryObjectClientBeanDefinition def, DirectoryGroupObjectClientBean group) throws Exception {
		// Only createDirectoryGroupAcl sets this option, so the self-grant applies only to groups
		// whose ACL was created in executeBeforeCreate.
		if (def.getSystemOption("groupInternalSetGroupToGroupAcl") != null) {
			AccessControlListObjectClientBean acl = group.getAcl();
			// The class name is compared case-insensitively against the ACL class, and other ACL
			// classes are left unchanged.
			if (acl.getClassName().equalsIgnoreCase(AccessControlListObjectClientBean.CLASS_NAME)) {
				AccessControlEntryObjectClientBeanDefinition ace = new AccessControlEntryObjectClientBeanDefinition(sessionController);
				ace.setGranted(true);
				ace.setGrantee(group);
				// The bundle is looked up by name in the session and added to a granted entry
				// whose grantee is the group itself.
				PermissionBundleObjectClientBean pb = sessionController.getPermissionBundleByName("AG_PB_ALL");
				ace.addPermissionBundle(pb);
				acl.grantOrRevokeAccess(ace);
				// Clearing the option keeps a later call from granting the same entry again.
				def.setSystemOption("groupInternalSetGroupToGroupAcl", null);
			}
		}
	}

	private void createDirectoryGroupAcl(SessionController sessionController, DirectoryObjectClientBeanDefinition def) throws Exception {
		AccessControlListObjectClientBean acl = null;
		AccessControlListObjectClientBeanDefinition aclDef = new AccessControlListObjectClientBeanDefinition(sessionController);
		// The name uses the definition id; executeAfterCreate later replaces it with the UUID.
		aclDef.setName("ACL_GROUP_" + def.getId());
		acl = (AccessControlListObjectClientBean) sessionController.createGlobalObject(aclDef);
		// Storing the ACL in the definition makes the new group reference it once it is created.
		def.setAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE, AttributeValue.newAttributeValueObject(acl));
		def.setSystemOption("groupInternalSetGroupToGroupAcl", "");
	}

}
