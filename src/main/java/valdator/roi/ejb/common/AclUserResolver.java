/*
 * Computes which users each access control list reaches and stores the result in the ACLUSERTABLE,
 * ACLUSERREVOKE and ACLADMINREVOKE tables, and answers per-user access-level questions.
 * resolveAcl(acl) reloads an ACL, expands group entries to their user members and folds grants and
 * revokes into this instance's in-memory maps. execute then compares those maps with the stored
 * rows, inserts and deletes only the difference, and resets the maps, so it writes only what
 * earlier resolve calls on the same instance collected. The per-user resolveAcl overloads instead
 * merge entry masks for one directory object and keep the result in AclUserResolverCache. All
 * resolving for an ACL id runs under one lock object shared by every instance through a static
 * table.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.beans.GlobalObjectEJB;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GroupMemberRelationObjectClientBean;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps per-ACL results in memory until execute writes them out. aclHash maps an ACL id to a map
 * from user id to an access bit mask, and aclRevokeHash maps an ACL id to revoked user ids, each
 * stored as id -> id. Both are plain HashMaps; the only locking is the per-ACL lock from
 * getSyncObject. aclHash is replaced and aclRevokeHash is cleared at the end of execute.
 */
public class AclUserResolver implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Map<Long, Map<Long, Long>> aclHash = new HashMap<Long, Map<Long, Long>>();
	private final Map<Long, Map<Long, Long>> aclRevokeHash = new HashMap<Long, Map<Long, Long>>();
	/**
	 * Static, so every resolver instance gets the same lock for a given ACL id; getSyncObject adds
	 * an entry on first use and keeps it, so later calls for the same id return the same object.
	 */
	private static Map<Long, Object> syncTable = new HashMap<Long, Object>();
	/**
	 * Filled by getAllAdminUsers the first time execute meets an admin-affected ACL, then reused
	 * for the life of this instance; unlike the two maps, execute does not reset it.
	 */
	private List<Long> allAdminUsers;
	/**
	 * The argument is not stored; each method takes its session controller from its own parameters
	 * or beans.
	 */
	public AclUserResolver(SessionController sessionController)
	{
	}

	/**
	 * Because the method is static synchronized, the lookup and the put happen as one step, so two
	 * threads asking for a new id get the same object. Keys compare with Long.equals, so equal ids
	 * held in different Long objects share one lock.
	 */
	public static synchronized Object getSyncObject(Long aclId)
	{
		Object syncObj = syncTable.get(aclId);
		if (syncObj == null)
		{
			syncObj = new Object();
			syncTable.put(aclId, syncObj);
		}
		return syncObj;
	}

	/**
	 * Rebuilds the in-memory user masks for one ACL. It seeds user 0, then applies the entries in
	 * array order, so a later entry can change what an earlier one did for the same user. A revoke
	 * after a grant clears bits, while a revoke for a user not yet in the map only records a
	 * revoke entry. Nothing is written until execute.
	 */
	public void resolveAcl(AccessControlListObjectClientBean acl) throws Exception
	{
		// The lock is taken before any reload, so concurrent resolves of the same ACL, from any
		// instance, run one after another.
		Object sync = getSyncObject(acl.getId());
		synchronized (sync)
		{
			try
			{
				SessionController scAdmin;
				scAdmin = SessionControllerAdmin.getSessionControllerAdmin(acl.getSessionController(),
						"UserAdminTmpMode");

				// The caller's bean is replaced by the copy loaded through the admin-mode session,
				// and the entries below are read from that copy.
				acl = (AccessControlListObjectClientBean) scAdmin.getGlobalObjectById(acl.getId());
				long t1 = System.currentTimeMillis();

				final AclUserResolverCache aclCache = AclUserResolverCache.getInstance();

				// The cached per-user levels for this ACL are removed, so the per-user overloads
				// recompute them on their next lookup.
				aclCache.removeAcl(acl);
				// Seeds user id 0 with mask 16777215. fillUserInHash skips this if an earlier
				// resolve on this instance already put id 0 there. The mask is odd, so execute
				// will add a row for user 0 unless a revoke entry clears bit 0x01.
				fillUserInHash(acl.getId(), new Long(0L), new Long(16777215));

				AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
				// A null entry array and a zero-length one both take the empty-ACL branch.
				if (aces != null && aces.length > 0)
				{
					int len = aces.length;
					for (int i = 0; i < len; i++)
					{
						AccessControlEntryObjectClientBean ace = aces[i];
						DirectoryObjectClientBean member = null;
						try
						{
							// A failing getGrantee is swallowed for a granting entry, which is
							// then skipped like one with a null grantee.
							member = ace.getGrantee();
						}
						catch (Exception e)
						{
							// A revoking entry whose grantee cannot be read stops the whole
							// resolve instead of being skipped.
							if (!ace.getGranted())
								throw e;
						}
						if (member != null)
						{
							boolean isGranted = ace.getGranted();
							PermissionBundleObjectClientBean[] pb = ace.getPermissionBundleObjects();
							// ORs the masks of all permission bundles; for example, bundles with
							// levels 1 and 4 give 5. A null bundle array makes combineAccessLevels
							// throw.
							long accessLevel = combineAccessLevels(pb);
							// A group is expanded to its direct user members. The group that
							// isWorldGroup recognises is not expanded; it is recorded under its
							// own id, as a user would be.
							if (member instanceof DirectoryGroupObjectClientBean && !scAdmin.isWorldGroup(member))
							{
								resolveAclGroup(acl, (DirectoryGroupObjectClientBean) member, isGranted, accessLevel);
							}
							else
							{
								resolveAclUser(acl, member.getId(), isGranted, accessLevel);
							}
						}
					}
				}
				else
				// empty acl
				{
					// Replaces the map, including the seeded user 0, with an empty one; execute
					// turns an empty map into a single row for user id 0.
					aclHash.put(acl.getId(), new HashMap<Long, Long>());
				}
				System.err.println("resolveAcl 1 time : " + (System.currentTimeMillis() - t1) + ", Acl : " + acl.getName());
			}
			catch (Exception e)
			{
				throw e;
			}
		} // synchronized
	}

	/**
	 * Per-user lookup by ACL id. It returns the cached mask when there is one, and otherwise loads
	 * the ACL and calls the bean overload, which also stores the mask in the cache. That overload
	 * takes the same lock again, which Java monitors allow for the thread that already holds it.
	 */
	public long resolveAcl(DirectoryObjectClientBean directoryObject, Long aclId) throws Exception
	{
		Object sync = getSyncObject(aclId);
		synchronized (sync)
		{
			try
			{
				SessionController scAdmin;
				scAdmin = SessionControllerAdmin.getSessionControllerAdmin(directoryObject.getSessionController(),
						"UserAdminTmpMode");

				directoryObject = (DirectoryObjectClientBean) scAdmin.getGlobalObjectById(directoryObject.getId());
				long accessLevel = 0;
				final AclUserResolverCache aclCache = AclUserResolverCache.getInstance();
				accessLevel = aclCache.getResolvedAccessLevel(aclId, directoryObject.getId());
				// Any negative value from the cache counts as a miss; 0 is a real cached result
				// and is returned as is.
				if (accessLevel < 0)
				{
					accessLevel = 0;
					AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) scAdmin
							.getGlobalObjectById(aclId);
					accessLevel = resolveAcl(directoryObject, acl);
				}
				return accessLevel;
			}
			catch (Exception e)
			{
				throw e;
			}
		} // synchronized
	}

	/**
	 * Computes the mask one directory object gets from an ACL without touching aclHash. Starting
	 * at 0, each entry whose grantee is this object or the world group ORs in its bundles when
	 * granting and clears them when revoking. Each group entry repeats that test for every member
	 * from getAllMembers. Entries apply in array order, and the result, even 0, is cached under
	 * the ACL id and object id.
	 */
	public long resolveAcl(DirectoryObjectClientBean directoryObject, AccessControlListObjectClientBean acl)
			throws Exception
	{
		Object sync = getSyncObject(acl.getId());
		synchronized (sync)
		{
			try
			{
				long accessLevel = 0;
				final AclUserResolverCache aclCache = AclUserResolverCache.getInstance();
				// Checked first, so a cached value skips the admin session and both reloads.
				accessLevel = aclCache.getResolvedAccessLevel(acl.getId(), directoryObject.getId());
				if (accessLevel < 0)
				{
					SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin(
							acl.getSessionController(), "UserAdminTmpMode");
					directoryObject = (DirectoryObjectClientBean) scAdmin.getGlobalObjectById(directoryObject.getId());
					acl = (AccessControlListObjectClientBean) scAdmin.getGlobalObjectById(acl.getId());

					accessLevel = 0;
					AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();
					if (aces != null && aces.length > 0)
					{
						int len = aces.length;
						for (int i = 0; i < len; i++)
						{
							AccessControlEntryObjectClientBean ace = aces[i];
							DirectoryObjectClientBean member = null;
							try
							{
								member = ace.getGrantee();
							}
							catch (Exception e)
							{
								if (!ace.getGranted())
									throw e;
							}
							if (member != null)
							{
								boolean isGranted = ace.getGranted();
								PermissionBundleObjectClientBean[] pb = ace.getPermissionBundleObjects();
								long tmpAccessLevel = combineAccessLevels(pb);
								// Applied to the grantee itself; this changes the mask only if the
								// grantee is this object or the world group.
								accessLevel = mergeLevels(scAdmin, isGranted, member, directoryObject, accessLevel,
										tmpAccessLevel);
								// A user reaches a group entry's bits only if getAllMembers lists
								// that user. Example: a revoking group entry with mask 2, the user
								// among its members, current level 3: the group itself does not
								// match, the member loop does, and the result is 3 & ~2 = 1.
								if (member instanceof DirectoryGroupObjectClientBean)
								{
									DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) member;
									// Tells the cache that this ACL has an entry for this group.
									aclCache.rememberAclGroupRelation(acl.getId(), group.getId());
									DirectoryObjectClientBean[] subMembers = group.getAllMembers();

									if (subMembers != null)
									{
										int lenMembers = subMembers.length;
										for (int j = 0; j < lenMembers; j++)
										{
											accessLevel = mergeLevels(scAdmin, isGranted, subMembers[j],
													directoryObject, accessLevel, tmpAccessLevel);
										}
									}

								}
							}
						}
					}
					aclCache.storeResolvedAccessLevel(acl.getId(), directoryObject.getId(), accessLevel);
				}
				return accessLevel;
			}
			catch (Exception e)
			{
				throw e;
			}
		} // synchronized
	}

	/**
	 * ORs the levels from every ACL id for the object, each looked up through resolveAcl by id.
	 * For a user who is not an admin, read-only mode on the session or on the user masks the
	 * result with 5. Example: levels 3 and 6 give 7, and read-only turns 7 into 5. A null array
	 * gives 0, and for an admin the ACLs and read-only mode are not consulted.
	 */
	public long getEffectiveAccess(DirectoryObjectClientBean directoryObject, long[] acl) throws Exception
    {
		long effAccessLevel = 0;
		// ACLEs & read-only
		boolean isReadOnly = false;
		if (directoryObject.getSessionController().getReadOnlyMode()
				|| ((directoryObject instanceof DirectoryUserObjectClientBean) && (((DirectoryUserObjectClientBean) directoryObject)
						.getReadOnlyMode())))
			isReadOnly = true;

		boolean isAdmin = (directoryObject instanceof DirectoryUserObjectClientBean)
				&& ((DirectoryUserObjectClientBean) directoryObject).getAdminenabled();
		if (isAdmin) // admins get all 32 access bits
			effAccessLevel = 0xFFFFFFFFL;
		else
		{
			if (acl != null)
			{
				// A new resolver is used for the lookups; the per-user overloads leave its maps
				// untouched, and the locks come from the shared static table either way.
				AclUserResolver resolver = new AclUserResolver(directoryObject.getSessionController());
				int len = acl.length;
				for (int i = 0; i < len; i++)
				{
					Long aclId = new Long(acl[i]);
					effAccessLevel |= resolver.resolveAcl(directoryObject, aclId);
				}
			}
			if (isReadOnly)
				effAccessLevel = effAccessLevel & 5;
		}
		return effAccessLevel;
    }

	/**
	 * True only when every bit of accessLevel is present. Example: effective level 5 checked
	 * against 4 is true, and against 6 it is false because 5 & 6 = 4. An accessLevel of 0 always
	 * gives true.
	 */
	public boolean checkEffectiveAccess(DirectoryObjectClientBean directoryObject, long[] acl, long accessLevel) throws Exception 
	{	
		long effAcc= getEffectiveAccess(directoryObject, acl );
		return ( (effAcc & accessLevel ) == accessLevel);
    }	
	
	/**
	 * Leaves accessLevel unchanged unless member is the object itself, compared by id value, or
	 * the world group. Then a grant ORs newAccessLevel in and a revoke clears those bits; example:
	 * 7 with a revoke of 2 gives 5.
	 */
	private long mergeLevels(SessionController scAdmin, boolean isGranted, DirectoryObjectClientBean member,
			DirectoryObjectClientBean directoryObject, long accessLevel, long newAccessLevel) throws Exception
	{
		if (member.getId().longValue() == directoryObject.getId().longValue() || scAdmin.isWorldGroup(member)) // user
		{
			if (isGranted)
			{
				accessLevel |= newAccessLevel;
			}
			else
			{
				accessLevel &= ~newAccessLevel;
			}
		}
		return accessLevel;

	}

	/**
	 * Re-resolves every ACL that has an entry naming this group or any group found by following
	 * the leftward member relations from it. It fills only this instance's maps, so execute is
	 * still needed to store the rows.
	 */
	public void resolveAffectedAcls(DirectoryGroupObjectClientBean group) throws Exception
	{
		SessionController scAdmin;
		scAdmin = SessionControllerAdmin.getSessionControllerAdmin(group.getSessionController(), "UserAdminTmpMode");

		group = (DirectoryGroupObjectClientBean) scAdmin.getGlobalObjectById(group.getId());
		try
		{
			AccessControlListObjectClientBean[] aclArr = getAffectedAcls(scAdmin, group);
			if (aclArr != null)
			{
				int len = aclArr.length;
				for (int i = 0; i < len; i++)
				{
					resolveAcl(aclArr[i]);
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	} // resolveAffectedAcls

	/**
	 * 
	 * @param aclId
	 * @param userId
	 * @param accessLevel
	 *            Grant internal gesetzt
	 */
	private void fillUserInHash(Long aclId, Long userId, Long accessLevel)
	{
		// Keeps only the first value for a user; later calls with the same id are ignored, so this
		// seeds a value but never updates it.
		Map<Long, Long> userHash = getUserHash(aclId);
		if (!userHash.containsKey(userId))
		{
			userHash.put(userId, accessLevel);
		}
	}

	/**
	 * Returns the live revoke map for an ACL, creating and registering an empty one on first
	 * request, so a caller's puts and removes change aclRevokeHash directly.
	 */
	public Map<Long, Long> getUserRevokeHash(Long aclId)
	{
		Map<Long, Long> userRevokeHash = null;
		if (aclRevokeHash.containsKey(aclId))
		{
			userRevokeHash = aclRevokeHash.get(aclId);
		}
		else
		{
			userRevokeHash = new HashMap<Long, Long>();
			aclRevokeHash.put(aclId, userRevokeHash);
		}
		return userRevokeHash;
	}

	/**
	 * The same get-or-create for the mask map. execute reads aclHash directly, so only ACLs that
	 * passed through here or the empty-ACL branch get written.
	 */
	public Map<Long, Long> getUserHash(Long aclId)
	{
		Map<Long, Long> userHash = null;
		if (aclHash.containsKey(aclId))
		{
			userHash = aclHash.get(aclId);
		}
		else
		{
			userHash = new HashMap<Long, Long>();
			aclHash.put(aclId, userHash);
		}
		return userHash;
	}

	/**
	 * Depth-first: adds the group, then recurses into the left object of each leftward
	 * group-member relation. No visited set is kept, so a group reached along two paths is added
	 * twice; getAffectedAcls removes the resulting duplicate ACLs.
	 */
	public void fillAffectedGroupsFromGroup(DirectoryGroupObjectClientBean group,
			List<DirectoryObjectClientBean> vAllGroup) throws Exception
	{
		vAllGroup.add(group);
		RelationObjectClientBean[] relArr = group.getLeftwardRelations(GroupMemberRelationObjectClientBean.CLASS_NAME);
		if (relArr != null)
		{
			int len = relArr.length;
			for (int i = 0; i < len; i++)
			{
				DirectoryGroupObjectClientBean dgcb = (DirectoryGroupObjectClientBean) relArr[i].getLeftObject();
				if (dgcb != null)
				{
					fillAffectedGroupsFromGroup(dgcb, vAllGroup);
				}
				else
				{
					// A relation whose left object is null is reported through
					// ExceptionUtils.handleException with code 303.
					ExceptionUtils.handleException("No access to all groups you needed",
							"valdator.roi.remote.exception.NoAccessToAllGroups", 303);
				}
			}
		}
	}

	/**
	 * Collects the distinct ACLs of all entries whose grantee is any collected group, in
	 * first-seen order. It returns null rather than an empty array when there are none.
	 */
	private AccessControlListObjectClientBean[] getAffectedAcls(SessionController scAdmin,
			DirectoryGroupObjectClientBean group) throws Exception
	{

		final long t1 = System.currentTimeMillis();
		AccessControlListObjectClientBean[] aclRet = null;
		final List<DirectoryObjectClientBean> vAllGroup = new ArrayList<DirectoryObjectClientBean>();
		fillAffectedGroupsFromGroup(group, vAllGroup);
		System.err
				.println("getAffectedAcls fillAffectedGroupsFromGroup Time :" + (System.currentTimeMillis() - t1));
		int len = vAllGroup.size();

		ClassObjectClientBean co = scAdmin.getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME);
		List<AccessControlListObjectClientBean> vAllAcl = new ArrayList<AccessControlListObjectClientBean>();
		// Used only as a set of ACL ids already taken; the empty-string values carry nothing.
		Map<Long, String> selectedAcls = new HashMap<Long, String>();
		for (int i = 0; i < len; i++)
		{
			SuperObjectClientBean[] socb = scAdmin.getSuperObjectByAttribute(scAdmin,
					AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, vAllGroup.get(i), false, co);
			if (socb != null)
			{
				int len1 = socb.length;
				for (int j = 0; j < len1; j++)
				{
					AccessControlEntryObjectClientBean entry = (AccessControlEntryObjectClientBean) socb[j];
					AccessControlListObjectClientBean acl = entry.getAcl();
					if (acl != null && !selectedAcls.containsKey(acl.getId()))
					{
						vAllAcl.add(acl);
						selectedAcls.put(acl.getId(), "");
					}
				}
			}
		}
		len = vAllAcl.size();
		if (len > 0)
		{
			aclRet = new AccessControlListObjectClientBean[len];
			for (int i = 0; i < len; i++)
			{
				aclRet[i] = vAllAcl.get(i);
			}
		}
		System.err.println("getAffectedAcls Time : " + (System.currentTimeMillis() - t1));
		return aclRet;
	}

	/**
	 * isGranted: Grant zuweisung, oder Revoke
	 * 
	 * @param acl
	 * @param group
	 * @param isGranted
	 * @param accessLevel
	 * @throws Exception
	 */
	private void resolveAclGroup(AccessControlListObjectClientBean acl, DirectoryGroupObjectClientBean group,
			boolean isGranted, long accessLevel) throws Exception
	{
		final long t1 = System.currentTimeMillis();
		// Each direct user member is passed to resolveAclUser with the entry's grant flag and
		// mask; a null set changes nothing.
		Set<Long> allUsers = group.getAllUserMembersDirect(acl.getSessionController());
		if (allUsers != null)
		{
			Iterator<Long> it = allUsers.iterator();
			while (it.hasNext())
			{
				Long userId = it.next();
				resolveAclUser(acl, userId, isGranted, accessLevel);
			}
		}
		System.err.println("resolveAclGroup time : " + (System.currentTimeMillis() - t1));
	}

	/**
	 * Updates one user's mask for an ACL. A user already in the map has bits ORed in on a grant or
	 * cleared on a revoke, and keeps the entry even when the mask drops to 0. Example: grant 3,
	 * then revoke 1, gives mask 2. A revoke for a new user adds only a revoke entry; a later grant
	 * of 3 then adds mask 3 and removes that revoke entry.
	 */
	private void resolveAclUser(AccessControlListObjectClientBean acl, Long userId, boolean isGranted, long accessLevel)
			throws Exception
	{
		Long aclId = acl.getId();
		Map<Long, Long> userHash = getUserHash(aclId);
		Map<Long, Long> userRevokeHash = getUserRevokeHash(aclId);

		if (userHash.containsKey(userId))
		{
			Long lAl = userHash.get(userId);
			userHash.remove(userId);
			long al = lAl.longValue();
			if (isGranted)
			{
				al |= accessLevel;
			}
			else
			{
				al &= ~accessLevel;
			}
			lAl = new Long(al);
			userHash.put(userId, lAl);
		}
		else if (isGranted) // Wenn der User nicht in der userHash ist.
		{
			Long lAl = new Long(accessLevel);
			userHash.put(userId, lAl);
			if (userRevokeHash.containsKey(userId)) // Wenn der User Grant
													// zuedem in der
													// aclRevokeHash ist.
			{
				userRevokeHash.remove(userId);
			}
		}
		else // Wenn der User nicht in der userHash ist, wird der User in der
				// Revoke Tabelle eingetragen.
		{
			userRevokeHash.put(userId, userId);
		}
	}

	/**
	 * For each ACL in aclHash, reads its stored user and revoke rows, works out the wanted sets
	 * and writes only the difference with batched inserts and deletes. It then deletes the ACL's
	 * ACLADMINREVOKE rows and, for an admin-affected ACL, adds one for each admin who does not see
	 * it. Exceptions go to ExceptionUtils.handleException.
	 */
	public void execute(SessionController sessionController) throws Exception
	{
		ConnectionUtils connectionUtils = null;

		final long t1 = System.currentTimeMillis();
		try
		{
			connectionUtils = new ConnectionUtils(sessionController);
			try (final Connection conn = connectionUtils.getConnection())
			{
				Set<Long> enumAcl = aclHash.keySet();
				for (Long aclId : enumAcl)
				{
					Set<Long> curAclUserSet = new HashSet<Long>();
					try (final PreparedStatement pstmt = conn
							.prepareStatement("select userid from ACLUSERTABLE where ACLID = ?"))
					{
						pstmt.setLong(1, aclId.longValue());
						try (final ResultSet rSet = pstmt.executeQuery())
						{
							while (rSet.next())
							{
								curAclUserSet.add(rSet.getLong(1));
							}
						}
					}
					Set<Long> curAclUserRevokeSet = new HashSet<Long>();
					try (final PreparedStatement pstmt = conn
							.prepareStatement("select userid from ACLUSERREVOKE where ACLID = ?"))
					{
						pstmt.setLong(1, aclId.longValue());
						try (final ResultSet rSet = pstmt.executeQuery())
						{
							while (rSet.next())
							{
								curAclUserRevokeSet.add(rSet.getLong(1));
							}
						}
					}
					Set<Long> aclUserToAddSet = new HashSet<Long>();
					// Filled only in the world-group case; otherwise it stays empty, so every
					// stored revoke row for the ACL is deleted below.
					Set<Long> aclUserToRevokeAddSet = new HashSet<>();
					boolean isWorldGroup = false;
					Map<Long, Long> userRevokeHash = getUserRevokeHash(aclId);
					Map<Long, Long> userHash = aclHash.get(aclId);
					Set<Long> enumUser = userHash.keySet();
					List<Long> usersToAdd = new ArrayList<>();
					// An ACL with no users is stored as a single row for user 0.
					if (userHash.size() == 0) // empty acl
					{
						usersToAdd.add(new Long(0));
					}
					for (Long userId : enumUser)
					{
						Long lAl = userHash.get(userId);
						long al = lAl.longValue();
						// Only masks with bit 0x01 set produce a row; any other mask adds a revoke
						// entry if there is none yet. Example: the seeded mask 16777215 is odd, so
						// user 0 is added, while a mask of 6 adds a revoke entry.
						if ((al & 0x01) != 0)
						{
							// Comparing a Long with an int literal unboxes the Long, so this tests
							// the numeric value.
							if (userId == 999)
							{
								isWorldGroup = true;
							}
							else
							{
								usersToAdd.add(userId);
							}
						}
						else
						{
							if (!userRevokeHash.containsKey(userId))
							{
								userRevokeHash.put(userId, userId);
							}
						}
					}
					// If id 999 had bit 0x01, the wanted rows become exactly ids 999 and 0, and
					// all individual users are dropped.
					if (isWorldGroup)
					{
						usersToAdd.clear();
						usersToAdd.add(new Long(999));
						usersToAdd.add(new Long(0));
					}
					int size = usersToAdd.size();
					for (int j = 0; j < size; j++)
					{
						Long userId = usersToAdd.get(j);
						aclUserToAddSet.add(userId);
					}
					if (isWorldGroup) // has to copy the actual contents of
										// userRevokeHash
					{
						Set<Long> enumUserRevoked = userRevokeHash.keySet();
						for (Long userId : enumUserRevoked)
						{
							aclUserToRevokeAddSet.add(userId);
						}
					}
					Set<Long> aclUserToDelSet = new HashSet<Long>();
					Set<Long> aclUserRevokeToDelSet = new HashSet<>();
					// A stored user who is still wanted is taken out of the add set so the row is
					// not inserted twice; a stored user who is not wanted goes to the delete set.
					// Example: stored {0, 5} and wanted {0, 7} insert 7 and delete 5.
					for (Long userId : curAclUserSet)
					{
						if (aclUserToAddSet.contains(userId))
						{
							aclUserToAddSet.remove(userId);
						}
						else
						// fuer die schon gespeicherten User, die nicht mehr
						// benoetigt werden, wird dieses Flag gesetzt.
						{
							aclUserToDelSet.add(userId);
						}
					}
					// Revoke rows are compared the same way, against the revoke set built above.
					for (Long userId : curAclUserRevokeSet)
					{
						if (aclUserToRevokeAddSet.contains(userId))
						{
							aclUserToRevokeAddSet.remove(userId);
						}
						else
						{
							aclUserRevokeToDelSet.add(userId);
						}
					}

					// Create rows for all new users in ACLUSERTABLE
					try (final PreparedStatement pstmt = conn
							.prepareStatement("insert into ACLUSERTABLE (ACLID, USERID) values (?, ?)"))
					{
						for (Long userId : aclUserToAddSet)
						{
							pstmt.setLong(1, aclId.longValue());
							pstmt.setLong(2, userId.longValue());
							System.out.println("AclUserResolver: add: " + aclId + ", " + userId);
							pstmt.addBatch();
						}
						pstmt.executeBatch();
					}

					// Create rows for all new users in ACLUSERREVOKE
					try (final PreparedStatement pstmt = conn
							.prepareStatement("insert into ACLUSERREVOKE (ACLID, USERID) values (?, ?)"))
					{
						for (Long userId : aclUserToRevokeAddSet)
						{
							pstmt.setLong(1, aclId.longValue());
							pstmt.setLong(2, userId.longValue());
							System.out.println("AclUserResolver: revoke: " + aclId + ", " + userId);
							pstmt.addBatch();
						}
						pstmt.executeBatch();
					}

					// Delete users no longer needed
					try (final PreparedStatement pstmt = conn
							.prepareStatement("delete from ACLUSERTABLE where aclid=? and userid=?"))
					{
						for (Long userId : aclUserToDelSet)
						{
							pstmt.setLong(1, aclId.longValue());
							pstmt.setLong(2, userId.longValue());
							System.out.println("AclUserResolver: remove: " + aclId + ", " + userId);
							pstmt.addBatch();
						}
						pstmt.executeBatch();
					}
					
					try (final PreparedStatement pstmt = conn
							.prepareStatement("delete from ACLUSERREVOKE where aclid=? and userid=?"))
					{
						for (Long userId : aclUserRevokeToDelSet)
						{
							pstmt.setLong(1, aclId.longValue());
							pstmt.setLong(2, userId.longValue());
							System.out.println("AclUserResolver: remove revoke: " + aclId + ", " + userId);
							pstmt.addBatch();
						}
						pstmt.executeBatch();
					}
					
					
					// Remove all entries of this ACL from the ACLADMINREVOKE table
					ConnectionUtils cu = new ConnectionUtils(sessionController);
					// A second connection from a new ConnectionUtils handles ACLADMINREVOKE while
					// conn stays open.
					try (final Connection sqlConn = cu.getConnection())
					{
						try (PreparedStatement pstmt = sqlConn
								.prepareStatement("select aclid, userid from ACLADMINREVOKE where aclid=?"))
						{
							pstmt.setLong(1, aclId);
							try (ResultSet rSet = pstmt.executeQuery())
							{
								// Each row read belongs to this ACL, and each is deleted by the
								// ids just read, one statement per row.
								while (rSet.next())
								{
									Long delAclId = rSet.getLong(1);
									Long delUserId = rSet.getLong(2);
									try (final PreparedStatement pstmtDel = sqlConn
											.prepareStatement("delete from ACLADMINREVOKE where aclid=? and userid=?"))
									{
										pstmtDel.setLong(1, delAclId);
										pstmtDel.setLong(2, delUserId);
										pstmtDel.execute();
									}
								}
							}
						}
					}
					
					
					
					
					// all admins have to see this acl, if adminsaffected==true
					boolean isAdminAffectingAcl = GlobalObjectEJB.isAdminAffectedAcl(sessionController, aclId);
					if (isAdminAffectingAcl)
					{
						// The admin list is loaded once per instance and reused for later ACLs in
						// this call and in later calls.
						List<Long> allAdminUsers = getAllAdminUsers(sessionController);
						List<Long> adminsToAdd = new ArrayList<Long>();
						for (Long adminId : allAdminUsers)
						{
							// seesAcl opens its own connections, so it checks the rows as a
							// separate connection sees them at this point.
							boolean seesAcl = seesAcl(sessionController, adminId, aclId);
							if (!seesAcl)
								adminsToAdd.add(adminId);
						}
						// admins that don't see the acl yet get an ACLADMINREVOKE entry
						if (!adminsToAdd.isEmpty())
						{
							cu = new ConnectionUtils(sessionController);
							try (final Connection sqlConn = cu.getConnection())
							{
								for (Long adminId : adminsToAdd)
								{
									try (final PreparedStatement pstmt = sqlConn
											.prepareStatement("insert into ACLADMINREVOKE (ACLID, USERID) values (?, ?)"))
									{
										pstmt.setLong(1, aclId.longValue());
										pstmt.setLong(2, adminId.longValue());
										pstmt.execute();
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// The reset below is reached whether the loop ends normally or handleException
			// returns.
			ExceptionUtils.handleException(e);
		}

		System.out.println("execute Time : " + (System.currentTimeMillis() - t1));
		// Resets both maps, so the next round of resolve and execute starts empty even when
		// writing failed.
		aclHash = new HashMap<Long, Map<Long, Long>>();
		aclRevokeHash.clear();
	}

	/**
	 * Checks ACLUSERTABLE and ACLUSERREVOKE to see if the given user sees the given acl at all
	 * @param sessionController
	 * @param userId
	 * @param aclId
	 * @throws SQLException 
	 */
	public boolean seesAcl(SessionController sessionController, Long userId, Long aclId) throws SQLException
	{
		// Visible means a row in ACLUSERTABLE for this user or for id 999 on the ACL, and no
		// ACLUSERREVOKE row for this user on it. Example: a 999 row plus a revoke row for the user
		// gives false. The revoke check opens a second connection and runs only when the first
		// check passed.
		boolean seesAcl = false;
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (final Connection conn = cu.getConnection())
		{
			try (PreparedStatement pstmt = conn
					.prepareStatement("select count(userid) from ACLUSERTABLE where aclid=? and (userid=? or userid=999)"))
			{
				pstmt.setLong(1, aclId);
				pstmt.setLong(2, userId);
				try (ResultSet rSet = pstmt.executeQuery())
				{
					if (rSet.next())
					{
						long count = rSet.getLong(1);
						if (count > 0)
						{
							seesAcl = true;
						}
					}
				}
			}			
		}
		// explicitely revoked?
		if(seesAcl)
		{
			cu = new ConnectionUtils(sessionController);
			try (final Connection conn = cu.getConnection())
			{
				try (PreparedStatement pstmt = conn
						.prepareStatement("select count(userid) from ACLUSERREVOKE where aclid=? and userid=?"))
				{
					pstmt.setLong(1, aclId);
					pstmt.setLong(2, userId);
					try (ResultSet rSet = pstmt.executeQuery())
					{
						if (rSet.next())
						{
							long count = rSet.getLong(1);
							if (count > 0)
							{
								seesAcl = false;
							}
						}
					}
				}			
			}
		}
		return seesAcl;
	}

	/**
	 * Resolves all acls that have adminsaffected set
	 * @param sessionController
	 * @throws Exception 
	 */
	public void resolveAdminAffectedAcls(SessionController sessionController) throws Exception
	{
		// Finds every ACL whose adminsaffected attribute is true and resolves each through the
		// session controller's resolveAcl, not this instance, so these maps stay as they are.
		ClassObjectClientBean co = sessionController.getClassObject(AccessControlListObjectClientBean.CLASS_NAME);
		SuperObjectClientBean[] acls = sessionController.getSuperObjectByAttribute(sessionController,
				AccessControlListObjectClientBean.ADMINSAFFECTED_ATTRIBUTE, Boolean.valueOf(true), false, co);
		if (acls != null)
		{
			for (SuperObjectClientBean acl : acls)
			{
				sessionController.resolveAcl((AccessControlListObjectClientBean) acl);
			}
		}
	}

	/**
	 * Removes all adminsaffected entries from ACLADMINREVOKE for a given user
	 */
	public void removeAdminAffectedAcls(SessionController sessionController, DirectoryUserObjectClientBean user) throws Exception
	{
		// Each row for the user is deleted by its own ACL id and user id while the select's result
		// set is still open on the same connection.
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (final Connection sqlConn = cu.getConnection())
		{
			try (PreparedStatement pstmt = sqlConn
					.prepareStatement("select aclid, userid from ACLADMINREVOKE where userid=?"))
			{
				pstmt.setLong(1, user.getId());
				try (ResultSet rSet = pstmt.executeQuery())
				{
					while (rSet.next())
					{
						Long delAclId = rSet.getLong(1);
						Long delUserId = rSet.getLong(2);
						try (final PreparedStatement pstmtDel = sqlConn
								.prepareStatement("delete from ACLADMINREVOKE where aclid=? and userid=?"))
						{
							pstmtDel.setLong(1, delAclId);
							pstmtDel.setLong(2, delUserId);
							pstmtDel.execute();
						}
					}
				}
			}
		}
	}

	private List<Long> getAllAdminUsers(SessionController sessionController) throws Exception 
	{
		// Lists the ids of users whose adminenabled attribute is true and keeps the list in the
		// field. A null lookup result leaves an empty list, which is kept as well.
		if(this.allAdminUsers == null)
		{
			this.allAdminUsers = new ArrayList<>();
			ClassObjectClientBean co = sessionController.getClassObject(DirectoryUserObjectClientBean.CLASS_NAME);
			SuperObjectClientBean[] admins = sessionController.getSuperObjectByAttribute(sessionController,
					DirectoryUserObjectClientBean.ADMINENABLED_ATTRIBUTE, Boolean.valueOf(true), false, co);
			if (admins != null)
			{
				for (SuperObjectClientBean admin : admins)
				{
					// Long.equals with the boxed 11000L literal compares values, so any Long
					// holding 11000 is skipped.
					if(!admin.getId().equals(11000L)) // user 11000 is skipped
						allAdminUsers.add(admin.getId());
				}
			}
		}
		return this.allAdminUsers;
	}

	/**
	 * ORs the access level of each bundle; an empty array gives 0.
	 */
	private long combineAccessLevels(PermissionBundleObjectClientBean[] pbArr) throws Exception
	{
		long accessLevel = 0;
		int len = pbArr.length;
		for (int i = 0; i < len; i++)
		{
			long al = pbArr[i].getAccessLevel();
			accessLevel |= al;
		}
		return accessLevel;
	}

	/**
	 * Deletes every ACLUSERTABLE, ACLUSERREVOKE and ACLADMINREVOKE row for the ACL id over one
	 * connection and leaves the in-memory maps unchanged. Failures go to
	 * ExceptionUtils.handleException. The finally block closes the statement and calls
	 * closeConnection, ignoring errors, including the one raised when ConnectionUtils was never
	 * created.
	 */
	public void removeAcl(AccessControlListObjectClientBean acl) throws Exception
	{
		Connection conn = null;
		ConnectionUtils connectionUtils = null;
		PreparedStatement pstmt = null;
		try
		{
			connectionUtils = new ConnectionUtils(acl.getSessionController());
			conn = connectionUtils.getConnection();
			long aclId = acl.getId();
			aclHash.keySet();
			pstmt = conn.prepareStatement("delete from ACLUSERTABLE where ACLID = ?");
			pstmt.setLong(1, aclId);
			pstmt.execute();
			// Each statement is closed before pstmt is reassigned; only the last one is left for
			// the finally block.
			pstmt.close();
			pstmt = conn.prepareStatement("delete from ACLUSERREVOKE where ACLID = ?");
			pstmt.setLong(1, aclId);
			pstmt.execute();
			pstmt.close();
			pstmt = conn.prepareStatement("delete from ACLADMINREVOKE where ACLID = ?");
			pstmt.setLong(1, aclId);
			pstmt.execute();

		}
		catch (Exception e)
		{
			ExceptionUtils.handleException(e);
		}
		finally
		{
			try
			{
				if (pstmt != null)
					pstmt.close();
				pstmt = null;
			}
			catch (Exception e)
			{
			}
			try
			{
				connectionUtils.closeConnection();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Generates for a DirectoryObject like DirectoryGroup or DirectoryUser, all
	 * ACL-Entrys for this object and delete this entrys.
	 * 
	 * @param docb
	 * @throws Exception
	 */
	public void removeAllEntrysFromDirectoryObject(DirectoryObjectClientBean docb) throws Exception
	{
		// Finds every ACL entry whose grantee is this object and removes each from its ACL. An
		// entry whose ACL is null is reported with code 403, and the remaining entries are still
		// handled if the helper returns.
		SuperObjectClientBean[] socb = docb.getSessionController().getSuperObjectByAttribute(docb.getSessionController(),
				AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE, docb, false,
				docb.getSessionController().getClassObject(AccessControlEntryObjectClientBean.CLASS_NAME));
		if (socb != null)
		{
			int len = socb.length;
			for (int i = 0; i < len; i++)
			{
				AccessControlEntryObjectClientBean entry = (AccessControlEntryObjectClientBean) socb[i];
				AccessControlListObjectClientBean acl = entry.getAcl();
				if (acl != null)
				{
					acl.removeAccessControlEntryObject(entry);
				}
				else
				{
					ExceptionUtils.handleException("No access to all ACLs you needed",
							"valdator.roi.remote.exception.NoAccessToAllAcl", 403);
				}
			}
		}
	}
}
