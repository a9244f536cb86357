/*
 * Runs the lifecycle hooks for global objects: before and after create and update, and before
 * delete, recycling, undelete, copy, adding or removing an item and leaving an ACL. Each hook
 * works on a definition, which holds the pending attribute values grouped by class id together
 * with named system options. It fills in defaults, checks rights and system flags, pushes ACL,
 * owner and deletion changes along the object's rightward relations, and mostly ends by calling
 * the matching superclass hook. Hooks pass state to each other through the definition:
 * "addToFolder" is read in both create hooks, and "FireUpdateEvent" is set before an update and
 * read after it. Content quota is also split across the pair: the old size is released before the
 * update and the new size is charged after it.
 */
package valdator.roi.ejb.callback;

import valdator.commons.uuid.UUIDGenerator;
import valdator.roi.behavior.BehaviorManager;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.beans.GlobalObjectEntity;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.ChangeHistoryUtils;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LockUtils;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.RemoteRelationUtils;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.statistic.ObjectCreateStatistic;
import valdator.roi.statistic.ObjectDeleteStatistic;
import valdator.roi.statistic.ObjectUpdateStatistic;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Extends SuperObjectCallBack and overrides its hooks. The public hooks call their super versions,
 * apart from executeBeforeAddItem, which skips super when access is denied. Most of the private
 * helpers take the session controller and the definition as they stand and change them in place.
 */
public class GlobalObjectCallBack extends SuperObjectCallBack
{

	public GlobalObjectCallBack()
	{
	}

	/**
	 * executeBeforeCreate <br>
	 * Die Methode executeBeforeCreate wird innerhalb der Methode
	 * <strong>create</strong> ausgefuehrt bevor <code>super.create</code>
	 * aufgerufen wird
	 * 
	 * @param sessionController
	 *            SessionController - aktuelles SessionController - Objekt
	 * @param def
	 *            SuperObjectClientBeanDefinition - das SuperObjectClientBeanDefinition
	 *            Objekt
	 * @throws Exception
	 */
	public void executeBeforeCreate(SessionController sessionController, SuperObjectClientBeanDefinition def) throws Exception
	{
		// UUID setzen
		GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) def;

		// A UUID is generated only when the caller sent none, and it is stored in lower case;
		// executeAfterCreate removes the attribute from the definition again once the object
		// exists.
		if (gDef.getAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE) == null)
		{
			gDef.setAttribute(GlobalObjectClientBean.UUID_ATTRIBUTE,
					AttributeValue.newAttributeValueObject(new UUIDGenerator().getUUID().toLowerCase()));
		}

		// A missing name skips both character checks. When checkForNotAllowedChars is true the
		// full rule set applies; otherwise only the two characters "/" and "\" are refused.
		AttributeValue avName = gDef.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		RoiFileSystem rfs = new RoiFileSystem(sessionController);

		// Sonderzeichen pruefen
		if (avName != null && gDef.checkForNotAllowedChars())
			rfs.checkNameChars(avName.getString());
		else if (avName != null)
			rfs.checkNameCharsCustom(avName.getString(), "/\\");

		// One Date instance feeds both the last modify date and the create date, so a new object
		// gets equal values for the two unless the caller set either one.
		Date currentDate = new Date();

		if (gDef.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) == null)
			gDef.setLastModifyDate(currentDate);

		// ownerSet stays true only when the caller sent an owner; the folder-owner rule further
		// down applies only when it is false.
		boolean ownerSet = true;
		if (gDef.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE) == null)
		{
			gDef.setOwner(sessionController.getLoginUser());
			ownerSet = false;
		}

		if (gDef.getAttribute(GlobalObjectClientBean.CREATOR_ATTRIBUTE) == null)
		{
			gDef.setCreator(sessionController.getLoginUser());
		}

		if (gDef.getAttribute(GlobalObjectClientBean.CREATEDATE_ATTRIBUTE) == null)
		{
			gDef.setCreateDate(currentDate);
		}

		if (gDef.getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE) == null)
		{
			// Without a main object the object is made its own main object; a main object sent by
			// the caller stays, and setExplicitMainObject below can set another one.
			gDef.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, new AttributeValueGlobalObjectClientBean(gDef.getId()));
		}
		else
		{
			gDef.setMainObject(null);
		}

		if (gDef.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE) == null)
		{
			gDef.setLastModifier(sessionController.getLoginUser());
		}

		// This option is read after the main object attribute has been handled, so an explicit
		// main object passed here wins over both branches above.
		GlobalObjectClientBean mainObject = (GlobalObjectClientBean) gDef.getSystemOption("setExplicitMainObject");
		
		if(mainObject != null)
			gDef.setMainObject(mainObject);

		// ACL setzen
		long usedAcl = -1; // for detecting set acl
		FolderObjectClientBean folder = null;
		if (gDef.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) == null)
		{
			Object foldObj = def.getSystemOption("addToFolder");
			if (foldObj != null)
			{
				folder = (FolderObjectClientBean) foldObj;
				usedAcl = folder.getAcl().getId().longValue();
				gDef.setAcl(folder.getAcl());
				gDef.setScopeAcls(folder.getScopeAclsById());
			}
			else
			{
				// try standard acl from user
				AccessControlListObjectClientBean userAcl = sessionController.getLoginUserDefaultAcl();
				usedAcl = userAcl.getId().longValue();
				gDef.setAcl(userAcl);
			}
		}
		else
		{
			// When the caller set the ACL, its id is read straight from the attribute and no scope
			// ACLs are copied from any folder.
			usedAcl = gDef.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE).getLong();
		}

		// Folder Object ermitteln
		if (folder == null)
		{
			// The folder is looked up again here because the branch above leaves it unset when the
			// ACL came from the caller, and the owner rule below still needs it.
			Object foldObj = def.getSystemOption("addToFolder");
			if (foldObj != null)
			{
				folder = (FolderObjectClientBean) foldObj;
			}
		}

		// Owner not set, ACL is private (12000) and the folder's ACL is private too:
		// take the owner of the folder
		if (!ownerSet && usedAcl != -1 && 12000L == usedAcl && folder != null
				&& folder.getAcl().getId().longValue() == 12000L)
		{
			gDef.setOwner(folder.getOwner());
		}

		// isFolder defaults to false only when the caller left it unset.
		if (gDef.getIsFolderAV() == null)
		{
			gDef.setIsFolder(false);
		}

		// Set UpdateDate
		if (def.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE) != null)
		{
			// Unlike the defaults above, the update date is always written: it uses the system
			// option of the same name when one is present, otherwise the current time.
			def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, (AttributeValue) def
					.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE));
		}
		else
		{
			def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
		}
		// super
		super.executeBeforeCreate(sessionController, def);
	}

	/**
	 * Runs in a fixed order: behaviors, lock-state filter, change detection and history, lock
	 * check, system-flag rules, per-attribute access, modify date and modifier, name propagation,
	 * extended attributes and scope ACLs, first-associated ACL relation, pruning of unchanged
	 * values, ACL and owner hand-down, flag fixes, super, and finally release of the old quota.
	 */
	public void executeBeforeUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		// Behaviors run first, so any change they make to the definition goes through every check
		// below.
		BehaviorManager.beforeUpdate((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def);

		// Ignore a lockstate change from 1 to 4
		AttributeValue lockstateAv = def.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
		if (lockstateAv != null)
		{
			int newLockstate = lockstateAv.getInteger();
			int oldLockstate = ((GlobalObjectClientBean) clientBean).getLockState();

			if (oldLockstate == GlobalObjectClientBean.LOCKSTATE_HARDLOCK && newLockstate == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION)
			{
				// Clearing the attribute drops only this requested transition and leaves the
				// stored hard lock as it is; every other lock-state change passes on unchanged.
				def.setAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE,null);
			}
		}
		
		// Check Name
		boolean nameChanged = false;
		if (def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE) != null)
		{
			String oldName = ((GlobalObjectClientBean) clientBean).getName();
			String newName = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE).getString();
			if (newName != null && !newName.equals(oldName))
			{
				nameChanged = true;
				// The "NameChanged" option records the change on the definition so code that runs
				// later on the same definition can see it. A null new name never counts as a
				// change.
				def.setSystemOption("NameChanged", true);
			}
		}

		// Check Description
		boolean descrChanged = false;
		if (def.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE) != null)
		{
			String oldDescr = ((GlobalObjectClientBean) clientBean).getDescription();
			String newDescr = def.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE).getString();
			// A stored null description is treated as empty, so sending "" for an object with no
			// description is not a change.
			if (oldDescr == null) oldDescr = "";
			if (newDescr != null && !newDescr.equals(oldDescr))
			{
				descrChanged = true;
			}
		}

		// Check History
		if ((def.getSystemOption("makeNoHistory") == null)
				&& (nameChanged || descrChanged || def.getSystemOption("forceMakeHistory") != null
						|| def.getSystemOption("extendedAttributesXML") != null
						|| def.getSystemOption("extendedAttributesXMLInherited") != null
						|| def.getSystemOption("updatedExtendedAttributesInherited") != null
						|| def.getSystemOption("removedExtendedAttributesInherited") != null
						|| def.getSystemOption("updatedExtendedAttributes") != null || def
						.getSystemOption("removedExtendedAttributes") != null))
		{
			// A history entry is written when "makeNoHistory" is absent and the name or
			// description changed, "forceMakeHistory" is set, or any of the six extended-attribute
			// options is present. It runs before the lock and access checks below.
			ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
			chu.makeHistoryWithUpdate((GlobalObjectClientBean) clientBean, null, (GlobalObjectClientBeanDefinition) def);
		}
		// Reseting Options (Default)
		def.setSystemOption("makeNoHistory", null);
		// Both history options are cleared after use, so they apply to this update only and not to
		// a later update that reuses the same definition.
		def.setSystemOption("forceMakeHistory", null);

		// Captured once: it is compared with the stored modify date below and becomes the new
		// modify date when one is set.
		Date updateDate = new Date();

		// Check Locking
		checkLock(sessionController, clientBean, def);
		//		----- SystemFlags Section ----
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;

		// The first four flag rules form an else-if chain, so only the first matching flag is
		// checked. For example, when SYSTEMFLAG_ADMINCHANGEONLY is set, the name rules after it
		// are never reached, even for an admin.
		long systemflags = gocb.getSystemFlags();
		if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGE) > 0)
		{
			ExceptionUtils.handleException(
					"No Access",
					"valdator.roi.remote.exception.SystemFlagsNotChange",
					2001);
		}
		else if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_ADMINCHANGEONLY) > 0
				&& !sessionController.isAdminEnabled())
		{
			ExceptionUtils.handleException(
					"No Access",
					"valdator.roi.remote.exception.SystemFlagsAdminChangeOnly",
					2003);
		}
		else if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTCHANGENAME) > 0)
		{
			AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
			if (av != null)
			{
				if (!av.getString().equals(gocb.getName()))
				{
					ExceptionUtils.handleException(
							"No Access",
							"valdator.roi.remote.exception.SystemFlagsNotChangeName",
							2005);
				}
			}
		}
		else if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_ONLYOWNERCHANGENAME) > 0)
		{
			DirectoryUserObjectClientBean loginUser = sessionController.getLoginUser();
			// Only the owner or a user with admin enabled may rename; anyone else may still send
			// the same name again without error.
			if (!gocb.getOwner().equals(sessionController.getLoginUser()) && !loginUser.getAdminenabled())
			{
				AttributeValue av = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
				if (av != null)
				{
					if (!av.getString().equals(gocb.getName()))
					{
						ExceptionUtils.handleException(
								"No Access",
								"valdator.roi.remote.exception.SystemFlagsOnlyOwnerChangeName",
								2012);
					}
				}
			}
		}

		// While the stored flags hold SYSTEMFLAG_NOTDELETELOCK, new system flags must keep that
		// flag and, if SYSTEMFLAG_NOTDELETE is stored, that one too. Example: stored
		// NOTDELETELOCK|NOTDELETE, new value NOTDELETELOCK only, gives error 2009. An update that
		// sends no system flags passes.
		if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK) > 0)
		{
			AttributeValue av = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
			if (av != null)
			{
				long newflags = av.getLong();
				if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) > 0
						&& ((newflags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETE) == 0))
				{
					ExceptionUtils.handleException(
							"No access to this system flag",
							"valdator.roi.remote.exception.SystemFlagsNotDeleteLock",
							2009);
				}

				if ((newflags & GlobalObjectClientBean.SYSTEMFLAG_NOTDELETELOCK) == 0)
				{
					ExceptionUtils.handleException(
							"No access to this system flag",
							"valdator.roi.remote.exception.SystemFlagsNotDeleteLock",
							2009);
				}
			}
		}

		// A history object must keep SYSTEMFLAG_HISTORYOBJECT, may not gain
		// SYSTEMFLAG_PROTOHISTORYOBJECT, and may change neither its name nor its description.
		if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0)
		{
			AttributeValue av = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
			if (av != null)
			{
				long newflags = av.getLong();
				if ((newflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) == 0)
				{
					ExceptionUtils.handleException(
							"History objects cannot be changed",
							"valdator.roi.remote.exception.SystemFlagsHistoryObject",
							2010);
				}
				if ((newflags & GlobalObjectClientBean.SYSTEMFLAG_PROTOHISTORYOBJECT) > 0)
				{
					ExceptionUtils.handleException(
							"This flag cannot be set on history objects",
							"valdator.roi.remote.exception.SystemFlagsProtoHistoryObject",
							2011);
				}
			}
			if (nameChanged || descrChanged)
			{
				ExceptionUtils.handleException(
						"History objects cannot be changed",
						"valdator.roi.remote.exception.SystemFlagsHistoryObject",
						2010);
			}
		}

		//		----- SystemFlags Section End ----
		GlobalObjectClientBean go = (GlobalObjectClientBean) clientBean;
		{
			// The definition's attributes are Hashtables grouped by class, and every attribute key
			// in every group is checked. Expiration date needs access 16, lock state or
			// locked-for-session needs 32, content size needs 8 and all others need 2; the class
			// id key is skipped.
			Iterator i = def.getAttributes().values().iterator();

			while (i.hasNext())
			{
				Hashtable a = (Hashtable) i.next();

				Iterator keys = a.keySet().iterator();
				while (keys.hasNext())
				{
					Object key = keys.next();

					if (SuperObjectClientBean.CLASSID_ATTRIBUTE.equals(key)) continue;

					if (GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE.equals(key))
					{
						// The expiration date may be moved later without access 16. Example: old
						// 1000, new 2000 passes; new 500 needs 16; an old value of 0 always needs
						// 16.
						long oldExpTS = clientBean.getAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE)
								.getDate().getTime();
						long newExpTS = def.getAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE).getDate()
								.getTime();
						if (!(newExpTS >= oldExpTS && oldExpTS != 0) && !(go.checkEffectiveAccess(16L)))
						{
							{
								ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
							}
						}
					}
					else if (GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE.equals(key) || GlobalObjectClientBean.LOCKEDFORSESSION_ATTRIBUTE.equals(key))
					{
						if (!(go.checkEffectiveAccess(32L)))
						{
							{
								ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
							}
						}
					}
					else if (FileObjectClientBean.CONTENTSIZE_ATTRIBUTE.equals(key))
					{
						if (!(go.checkEffectiveAccess(8L)))
						{
							{
								ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
							}
						}
					}
					else
					{
						if (!(go.checkEffectiveAccess(2L)))
						{
							{
								ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.NoAccess", 21);
							}
						}
					}

				}
			}
		}

		GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) def;
		Date lastUpdateDate = ((GlobalObjectClientBean) clientBean).getLastModifyDate();
		AttributeValue avLastUU = ((GlobalObjectClientBean) clientBean)
				.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE);
		// The last modifier id is read from the stored bean before any change, to compare it with
		// the current login user.
		long lastUpdateUserId = avLastUU.getLong();

		// Test update date has changed in the persistence layer
		if (avLastUU.getDateToDB(lastUpdateDate) != avLastUU.getDateToDB(updateDate)
				|| lastUpdateUserId != sessionController.getLoginUser().getId().longValue())
		{
			// This block runs when the stored modify date differs from now after the getDateToDB
			// conversion, or when another user was the last modifier. Inside it, setUpdateDate
			// decides whether a new modify date is written.
			boolean setUpdateDate = true;

			// test if it is set DESCRIPTION only
			Long classIdTmp = GlobalObjectEntity.CLASS_ID;
			// When the definition holds only the group keyed by GlobalObjectEntity.CLASS_ID and
			// that group has no description, no new modify date is written.
			if (gDef.getAttributes().size() == 1 && gDef.getAttributes().containsKey(classIdTmp))
			{
				if (gDef.getAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE) == null)
				{
					setUpdateDate = false;
				}
			}
			// content update: clear flags 0x400 and 0x800
			else if (gDef.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE) != null)
			{
				// Example: stored flags 0xC01 become 0x001. Because 0x800 was set, no new modify
				// date is written either. The cleared flags are written into the definition.
				int flags = gocb.getFlags();
				if ((flags & 0x400) != 0 || (flags & 0x800) != 0)
				{
					// no new modify date if 0x800 was set
					if ((flags & 0x800) != 0)
					{
						setUpdateDate = false;
					}
					// clear flags
					flags &= ~0x400;
					flags &= ~0x800;
					gDef.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
				}
			}

			// Check for Option: set no LASTMODIFYDATE_ATTRIBUTE
			if (setUpdateDate && def.getSystemOption("SetNoLASTMODIFYDATE") == null)
			{
				// A modify date sent by the caller is kept; otherwise the time captured above is
				// used.
				AttributeValue avDate = gDef.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE);
				if (avDate == null)
				{
					gDef.setLastModifyDate(updateDate);
				}
			}
			else
			{
				// When no modify date is written, "FireUpdateEvent" makes executeAfterUpdate send
				// the update event anyway, since that hook otherwise keys on a changed modify
				// date.
				gDef.setSystemOption("FireUpdateEvent", "true");
			}

			// Check User
			AttributeValue avUser = gDef.getAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE);
			// The last modifier becomes the login user unless the caller named one.
			if (avUser == null)
			{
				gDef.setLastModifier(sessionController.getLoginUser());
			}
		}
		AttributeValue avName = def.getAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE);
		// Only a real rename, compared with the stored name, triggers the character check and the
		// path update. The check uses the stored bean's checkForNotAllowedChars, whereas create
		// uses the definition's.
		if (avName != null && avName.getString() != null && !(((GlobalObjectClientBean) clientBean).getName().equals(avName.getString())))
		{
			String name = avName.getString();
			RoiFileSystem rfs = new RoiFileSystem(sessionController);

			// Sonderzeichen pruefen
			if (((GlobalObjectClientBean) clientBean).checkForNotAllowedChars())
				rfs.checkNameChars(name);
			else
				rfs.checkNameCharsCustom(name, "/\\");

			RelationObjectClientBean[] fpro = ((GlobalObjectClientBean) clientBean)
					.getLeftwardRelations(FolderPathRelationObjectClientBean.CLASS_NAME);
			if (fpro != null)
			{
				int len = fpro.length;
				for (int i = 0; i < len; i++)
				{
					// Each leftward folder-path relation stores the right object's name in lower
					// case. Example: renaming to "Report.PDF" writes "report.pdf" on every such
					// relation.
					fpro[i].setAttribute(FolderPathRelationObjectClientBean.RIGHTOBJECTNAME_ATTRIBUTE, AttributeValue
							.newAttributeValueObject(name.toLowerCase()));
				}
			}
		}
		
		// CHeck set EA
		setExtendedAttributesXML(sessionController, clientBean, def, true);
		// CHeck set ScopeACL
		scopeAcls(sessionController, clientBean, def);
		
		//----
		//--- Prüfe ersten Associierung (FirstAppAcl)
		//----
		
		// change first assoc. Acl relation
		GlobalObjectClientBean changeObject = null;
		// The option names another object when the first-associated relation should move away from
		// this one.
		if (gDef.getSystemOption("changeFirstAssociatedRelation") != null)
		{
			changeObject = (GlobalObjectClientBean) gDef.getSystemOption("changeFirstAssociatedRelation");
		}

		// When that object is not this one, the relation between the old ACL and this object is
		// removed, and nothing is created for a new ACL.
		if (changeObject != null && changeObject.getId().longValue() != gocb.getId().longValue())
		{
			AccessControlListObjectClientBean oldAcl = gocb.getAcl();
			FirstAssociatedRelationObjectClientBean rel = oldAcl.getFirstAssociatedRelationObject(gocb);
			if (rel != null) oldAcl.removeRelationship(rel);
		}
		else
		{
			AccessControlListObjectClientBean newAcl = gDef.getAcl();
			if (newAcl != null)
			{
				AccessControlListObjectClientBean oldAcl = gocb.getAcl();
				if (newAcl.getId().longValue() != oldAcl.getId().longValue())
				{ // create new FirstAssociatedRelation
					// Otherwise, a new ACL whose id differs from the stored one gets a new
					// first-associated relation for this object.
					sessionController.updateFirstAssociatedAclRelation(gocb, gocb, newAcl, null);
				}
			}
		}
		
		// Check timePhasedAction
		checkTimePhasedAction(sessionController, gocb, def);

		// Check if new values are equal to old
		try
		{
			// Only attributes effective on the GlobalObject class are pruned. Any value equal to
			// the stored one is removed from the definition, so it is neither written nor counted
			// by hasAttributes below. Subclass attributes are not compared.
			ClassObjectClientBean co = sessionController.getClassObject(GlobalObjectClientBean.CLASS_NAME);
			Hashtable goAttributes = co.getEffectiveAttributes();
			Enumeration enumH = goAttributes.elements();
			while (enumH.hasMoreElements())
			{
				AttributeObjectClientBean ao = (AttributeObjectClientBean) enumH.nextElement();
				String attName = ao.getName();
				AttributeValue avDef = def.getAttribute(attName);
				if (avDef != null)
				{
					AttributeValue avGo = gocb.getAttribute(attName);
					if (avDef.equals(sessionController, avGo))
					{
						def.setAttribute(attName, null);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}

		// Runs after pruning, so an update whose values all matched the stored ones leaves the
		// update date alone. "silentUpdate" suppresses it as well.
		if (def.hasAttributes() && def.getSystemOption("silentUpdate") == null)
		{
			// Don't change UpdateDate with silent update of attributes
			def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(new Date()));
		}
		// An explicit update date option still wins, even for silent updates.
		if (def.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE) != null)
		{
			def.setAttribute(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE, (AttributeValue) def
					.getSystemOption(GlobalObjectClientBean.UPDATEDATE_ATTRIBUTE));
		}
		// Test for acl leaving
		AccessControlListObjectClientBean gAcl = gDef.getAcl();
		// When a new ACL is set, it is handed down through every rightward relation before the
		// owner logic below.
		leaveACLToSubObjects(sessionController, gDef, gocb);
		// When the new ACL id is 12000, the owner from "NewOwnerForPrivateACL" is written into the
		// definition, so the owner-change check below sees it like any owner sent by the caller.
		if (gAcl != null && gAcl.getId().longValue() == 12000L)
		{
			System.out.println("----> Set ACL to \"Private\" and change owner (goId = " + gocb.getId() + ")");
			DirectoryUserObjectClientBean newOwner = (DirectoryUserObjectClientBean) gDef
					.getSystemOption("NewOwnerForPrivateACL");
			if (newOwner != null)
			{
				System.out.println("New Owner: " + newOwner.getName());
				gDef.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, AttributeValue.newAttributeValueObject(newOwner));
			}
			else
			{
				System.out.println("New Owner is Null!!!");
			}
		}

		// Test if owner will be changed
		AttributeValue avNewOwner = def.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE);
		// The stored owner is read before super runs; the quota code after super needs it to
		// release space from the right account.
		GlobalObjectClientBean owner = gocb.getOwner();

		if (avNewOwner != null)
		{
			DirectoryUserObjectClientBean newOwner = (DirectoryUserObjectClientBean) avNewOwner
					.getGlobalObjectClientBean(sessionController);
			// Each rightward relation gets leaveOwner only when the owner really changes. A stored
			// owner of null skips the hand-down.
			if (owner != null && !newOwner.getId().equals(owner.getId()))
			{
				 // owner will be changed
				RelationObjectClientBean[] rightRels = ((GlobalObjectClientBean) clientBean).getRightwardRelations();
				if (rightRels != null)
				{
					int len = rightRels.length;
					for (int i = 0; i < len; i++)
					{
						rightRels[i].leaveOwner(newOwner, def);
					}
				}
			}
		}

		// Check if changed to update in history folder
		checkInHistoryFlag(def, clientBean);

		// Set Archive Flag if clientBean implements ContentInterface
		if (clientBean instanceof ContentInterface && def.getAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE) == null)
		{
			// Content objects get FLAG_ARCHIVE added to their stored flags, but only when the
			// definition does not already set flags, so flags sent explicitly or cleared above are
			// left as they are.
			int flags = gocb.getFlags() | GlobalObjectClientBean.FLAG_ARCHIVE;
			def.setAttribute(GlobalObjectClientBean.FLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(flags));
		}

		// super
		super.executeBeforeUpdate(sessionController, def, clientBean);

		// check owner space
		if (clientBean instanceof ContentInterface)
		{
			// After super, an owner change moves the stored content size from the old owner's
			// quota to the new one's, and later quota steps use the new owner.
			if (avNewOwner != null)
			{
				GlobalObjectClientBean newOwner = avNewOwner.getGlobalObjectClientBean(sessionController);
				if (owner != null && !newOwner.getId().equals(owner.getId()))
				{
					// owner will be changed
					AttributeValue avCS = clientBean.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE);
					if (avCS != null)
					{
						long cs = avCS.getLong();
						QuotaHelper.addConsumedSpace("ownerChange: " + clientBean.getId() + ", " + gocb.getName(), sessionController,
								owner, -cs);
						QuotaHelper.addConsumedSpace("ownerChange: " + clientBean.getId() + ", " + gocb.getName(), sessionController,
								newOwner, cs);
					}
					owner = newOwner;
				}
			}
			// The stored size is released here and executeAfterUpdate charges the new one.
			// Example: 100 becoming 250 gives -100 now and +250 later, a net +150.
			AttributeValue avSize = def.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE);
			if (avSize != null)
			{
				// remove current space
				long cs = clientBean.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE).getLong();
				QuotaHelper.addConsumedSpace("beforeUpdate: " + clientBean.getId() + ", " + gocb.getName(), sessionController, owner, -cs);
			}
		}
	}

	/**
	 * Does nothing unless the definition carries an ACL. Each rightward relation receives that ACL
	 * together with the definition.
	 */
	private void leaveACLToSubObjects(SessionController sessionController, GlobalObjectClientBeanDefinition gDef,
			GlobalObjectClientBean gocb) throws Exception
	{
		AccessControlListObjectClientBean gAcl = gDef.getAcl();
		if (gAcl != null)
		{
			RelationObjectClientBean[] rel = gocb.getRightwardRelations();
			if (rel != null)
			{
				int len = rel.length;
				for (int i = 0; i < len; i++)
				{
					rel[i].leaveAclToSubObjects(gAcl, gDef);
				}
			}
		}
	}

	/**
	 * Static so that scopeAcls, also static, can call it. The definition is passed unchanged to
	 * each rightward relation.
	 */
	private static void leaveScopeAclsToSubObjects(GlobalObjectClientBean gocb, SessionController sessionController,
			GlobalObjectClientBeanDefinition gDef) throws Exception
	{

		RelationObjectClientBean[] rel = gocb.getRightwardRelations();
		if (rel != null)
		{
			int len = rel.length;
			for (int i = 0; i < len; i++)
			{
				rel[i].leaveScopeAclsToSubObjects(gDef);
			}
		}

	}

	/**
	 * Called from executeBeforeUpdate just before the archive flag step, so the cleared flags are
	 * already in the definition when super runs.
	 */
	private void checkInHistoryFlag(SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception
	{
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
		// flag SYSTEMFLAG_INHISTORYOBJECT set and object locked: clear the flag when the lock is released
		if ((gocb.getSystemFlags() & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) > 0 && gocb.getLockState() != GlobalObjectClientBean.LOCKSTATE_NOLOCK)
		{
			AttributeValue acLockState = def.getAttribute(GlobalObjectClientBean.LOCKSTATE_ATTRIBUTE);
			// A requested lock state of 0 clears the flag. It starts from the system flags in the
			// definition when present, so other pending flag changes are kept, or else from the
			// stored flags. Example: flags INHISTORYOBJECT|X become X.
			if (acLockState != null && acLockState.getInteger() == 0)
			{
				AttributeValue avSysFlags = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
				long sysFlags = -1;
				if (avSysFlags != null)
				{
					sysFlags = avSysFlags.getLong();
				}
				else
				{
					sysFlags = gocb.getSystemFlags();
				}
				// clear flag
				sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT;
				def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(sysFlags));
			}
		}
	}

	/**
	 * Counts the update, runs behaviors, sends the event, queues the path date, hands a changed
	 * ACL down when asked, charges the new content size and then calls super.
	 */
	public void executeAfterUpdate(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean)
			throws Exception
	{
		ObjectUpdateStatistic.getInstance().count(1);
		BehaviorManager.afterUpdate((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def);

		// The event is sent when a modify date was written, or when "FireUpdateEvent" or "ForceEA"
		// is set, unless SYSTEMOPTION_NOEVENT is present. An exception while sending is caught so
		// the rest still runs.
		try
		{
			// If Update Date changed, send UPDATE Event
			if ((def.getAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE) != null)
					|| def.getSystemOption("FireUpdateEvent") != null || def.getSystemOption("ForceEA") != null)
			{

				// no Event was fired
				if (def.getSystemOption(GlobalObjectClientBean.SYSTEMOPTION_NOEVENT) == null)
				{
					// Fire Update Event
					sendUpdateEvent(clientBean, def);
				}
			}
		}
		catch (Exception e) {
		}

		((GlobalObjectClientBean) clientBean).addToPathDateQueue();

		// Hand-down runs only when the ACL attribute is in the definition and one of the two leave
		// options is set.
		if (def.getSystemOption("doNotCheckLeaveAclOption") == null
				&& def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE) != null
				&& (def.getSystemOption("leaveAclToObjectsWithThisAcl") != null
						|| def.getSystemOption("leaveAclToAllObjects") != null))
		{
			// refreshAcl

			SuperObjectClientBeanDefinition defLeaveAcl = clientBean.getNewDefinition(sessionController);

			// The new definition carries the scope ACL options, this object as
			// "NotLeaveAclToThisObject" and the ACL from before the update. The
			// "doNotCheckLeaveAclOption" marker makes any update run with it skip this branch.
			defLeaveAcl.setSystemOption("deleteAllScopeAcls", def.getSystemOption("deleteAllScopeAcls"));
			defLeaveAcl.setSystemOption("deleteScopeAcls", def.getSystemOption("deleteScopeAcls"));
			defLeaveAcl.setSystemOption("setScopeAcls", def.getSystemOption("setScopeAcls"));
			if (def.getSystemOption("leaveAclToObjectsWithThisAcl") != null)
			{
				defLeaveAcl.setSystemOption(
						"leaveAclToObjectsWithThisAcl",
						def.getAttributeBeforUpdate(GlobalObjectClientBean.ACL_ATTRIBUTE)
								.getGlobalObjectClientBean(sessionController));
			}
			if (def.getSystemOption("leaveAclToAllObjects") != null)
			{
				defLeaveAcl.setSystemOption("leaveAclToAllObjects", def.getSystemOption("leaveAclToAllObjects"));
			}
			defLeaveAcl.setSystemOption("doNotCheckLeaveAclOption", "");
			defLeaveAcl.setSystemOption("NotLeaveAclToThisObject", clientBean);
			defLeaveAcl.setSystemOption("leaveAclFromUpdateMyOldAcl", def.getAttributeBeforUpdate(GlobalObjectClientBean.ACL_ATTRIBUTE)
					.getGlobalObjectClientBean(sessionController));
			((GlobalObjectClientBean) clientBean).leaveAcl((AccessControlListObjectClientBean) def.getAttribute(
					GlobalObjectClientBean.ACL_ATTRIBUTE).getGlobalObjectClientBean(sessionController), defLeaveAcl);
		}

		// Charges the new content size to the owner; it pairs with the release in
		// executeBeforeUpdate.
		if (clientBean instanceof ContentInterface)
		{
			AttributeValue avSize = def.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE);
			if (avSize != null)
			{
				GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
				QuotaHelper.addConsumedSpace("afterUpdate: " + clientBean.getId() + ", " + gocb.getName(), sessionController, gocb
						.getOwner(), avSize.getLong());
			}
		}

		super.executeAfterUpdate(sessionController, def, clientBean);
	}

	/**
	 * Protected so subclasses can replace how the update event is sent. A new MessageUtils is made
	 * for each call.
	 */
	protected void sendUpdateEvent(SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition def) throws Exception
	{
		MessageUtils mu = new MessageUtils();
		mu.sendUpdateEvent(clientBean, def);
	}

	/**
	 * Counts the creation, then sets extended attributes and scope ACLs, fixes the main object,
	 * adds the object to the "addToFolder" folder, checks the time-phased action and charges
	 * quota. Behaviors and super run last.
	 */
	public void executeAfterCreate(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		ObjectCreateStatistic.getInstance().count(1);
		// Remove UUID Attribute
		def.setAttribute(InternalObjectClientBean.UUID_ATTRIBUTE, null);
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;

		// Set EA
		setExtendedAttributesXML(sessionController, clientBean, def, false);
		// Set ScopeAcl
		scopeAcls(sessionController, clientBean, def);
		// defMO copies every system option from the create definition and points the main object
		// at the new object itself.
		GlobalObjectClientBeanDefinition defMO = (GlobalObjectClientBeanDefinition) gocb.getNewDefinition(sessionController);
		defMO.setAllSystemOption(def.getAllSystemOption());
		defMO.setAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(gocb));
		// The update runs when the stored main object id is 0, and also when reading it throws,
		// for example because it is null.
		try
		{
			// if getMainObjectId returns 0 then update again
			if (gocb.getMainObjectId().longValue() == 0)
			{
				gocb.update(defMO);
			}
		}
		catch (Exception e)
		{
			gocb.update(defMO);
		}
		Object foldObj = def.getSystemOption("addToFolder");
		if (foldObj != null)
		{
			FolderObjectClientBean folder = (FolderObjectClientBean) foldObj;
				GlobalObjectClientBeanDefinition foldDef = (GlobalObjectClientBeanDefinition) clientBean
						.getNewDefinition(sessionController);
			// "addToFolderFromCreate" marks the folder add as coming from a create.
			foldDef.setSystemOption("addToFolderFromCreate", "true");
			folder.addItem((GlobalObjectClientBean) clientBean, foldDef);
				
		}

		// Check timePhasedAction
		checkTimePhasedAction(sessionController, gocb, def);
		
		// Update Quota if clientBean implements ContentInterface
		if (clientBean instanceof ContentInterface)
		{
			// The new object's content size, if it has one, is charged to its owner.
			AttributeValue avCS = clientBean.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE);
			if (avCS != null)
			{
				long cs = avCS.getLong();
				QuotaHelper.addConsumedSpace("create: " + clientBean.getId() + ", " + gocb.getName(), sessionController, gocb.getOwner(),
						cs);
			}
		}

		// Behaviors run after folder placement and quota, so they see the object in its final
		// place.
		BehaviorManager.afterCreate((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def);
		// super
		super.executeAfterCreate(sessionController, def, clientBean);
	}

	/**
	 * Adding an item needs access 16384 on the left object; otherwise error 21 is reported and
	 * super is not called.
	 */
	public void executeBeforeAddItem(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBeanDefinition relDef, SuperObjectClientBean lo, SuperObjectClientBean ro) throws Exception
	{
		if (((GlobalObjectClientBean) lo).checkEffectiveAccess(16384L))
		{
			super.executeBeforeAddItem(sessionController, def, relDef, lo, ro);
		}
		else
		{
			ExceptionUtils.handleException(
					"No Access",
					"valdator.roi.remote.exception.NoAccess",
					21);
		}
	}

	public void executeBeforeRemoveItem(SessionController sessionController, SuperObjectClientBeanDefinition def, SuperObjectClientBean lo,
			SuperObjectClientBean ro) throws Exception
	{
		// Only folders are asked through canRemoveItem; for any other left object, super is called
		// with no extra check.
		if (lo instanceof FolderObjectClientBean)
		{
			FolderObjectClientBean parentFolder = (FolderObjectClientBean) lo;
			if (!parentFolder.canRemoveItem(sessionController, ro))
			{
				ExceptionUtils.handleException(
						"No Access",
						"valdator.roi.remote.exception.NoAccess",
						21);
			}
		}
		super.executeBeforeRemoveItem(sessionController, def, lo, ro);
	}

	/**
	 * Aufruf bei <code>leaveAcl</code> des Objektes vor der Ausfuehrung des Verlassens der Acl.
	 * 
	 * <code>super.executeBeforeLeaveAcl(sessionController,clientBean,definition,acl)</code> wird am Ende ausgefuehrt.
	 * 
	 * @param sessionController
	 * @param clientBean
	 * @param definition
	 * @param acl
	 * @throws Exception
	 */
	public void executeBeforeLeaveAcl(SessionController sessionController, SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition definition, AccessControlListObjectClientBean acl) throws Exception
	{

		// The ACL is handed to each non-null rightward relation before super runs.
		RelationObjectClientBean[] relArr = ((GlobalObjectClientBean) clientBean).getRightwardRelations();

		if (relArr != null)
		{
			int len = relArr.length;
			for (int i = 0; i < len; i++)
			{
				if (relArr[i] != null)
					relArr[i].leaveAcl(acl, definition);
			}
		}
		super.executeBeforeLeaveAcl(sessionController, clientBean, definition, acl);
	}

	/**
	 * executeBeforeDeleteToRecycling Die Methode executeBeforeDeleteToRecycling wird innerhalb der Methode <strong>deleteToRecycling</strong> ausgefuehrt
	 * bevor <code>super.deleteToRecycling</code> aufgerufen wird
	 * 
	 * @param sessionController
	 *            SessionController - aktuelles SessionController - Objekt
	 * @param def
	 *            SuperObjectClientBeanDefinition - das SuperObjectClientBeanDefinition Objekt
	 * @param clientBean
	 *            SuperObjectClientBean - das SuperObjectClientBean Objekt
	 * @throws Exception
	 */
	public void executeBeforeDeleteToRecycling(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		// Behaviors get true as the third argument here and false in executeBeforeDelete. Each
		// non-null rightward relation is then moved to recycling with the same definition.
		BehaviorManager
				.beforeDelete((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def, true);
		RelationObjectClientBean[] relArr = ((GlobalObjectClientBean) clientBean).getRightwardRelations();

		if (relArr != null)
		{
			int len = relArr.length;
			for (int i = 0; i < len; i++)
			{
				if (relArr[i] != null)
					relArr[i].deleteToRecycle((GlobalObjectClientBeanDefinition) def);
			}
		}
		super.executeBeforeDeleteToRecycling(sessionController, def, clientBean);
	}

	public void executeBeforeUndelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		// Mirrors recycling: each non-null rightward relation is restored before super runs.
		RelationObjectClientBean[] relArr = ((GlobalObjectClientBean) clientBean).getRightwardRelations();
		if (relArr != null)
		{
			int len = relArr.length;
			for (int i = 0; i < len; i++)
			{
				if (relArr[i] != null)
					relArr[i].undelete((GlobalObjectClientBeanDefinition) def);
			}
		}
		super.executeBeforeUndelete(sessionController, def, clientBean);
	}

	/**
	 * executeBeforeDelete Die Methode executeBeforeDelete wird innerhalb der Methode <strong>delete</strong> ausgefuehrt bevor
	 * <code>super.delete</code> aufgerufen wird
	 * 
	 * @param sessionController
	 *            SessionController - aktuelles SessionController - Objekt
	 * @param def
	 *            SuperObjectClientBeanDefinition - das SuperObjectClientBeanDefinition Objekt
	 * @param clientBean
	 *            SuperObjectClientBean - das SuperObjectClientBean Objekt
	 * @throws Exception
	 */
	public void executeBeforeDelete(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		// Counts the deletion even if a rule below refuses it. After behaviors, history objects
		// are guarded, remote relations and the delete event follow, then right objects, leftward
		// relations, quota and content hashes.
		ObjectDeleteStatistic.getInstance().count(1);
		BehaviorManager
				.beforeDelete((GlobalObjectClientBean) clientBean, (GlobalObjectClientBeanDefinition) def, false);
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;

		if (!sessionController.isInSychronization())
		{
			// Outside synchronization, a history object can only be deleted when
			// "MayDeleteHistory" is set.
			if (def.getSystemOption("MayDeleteHistory") == null && gocb.isHistoryObject())
			{
				ExceptionUtils.handleException(
						"Cannot delete history objects",
						"valdator.roi.remote.exception.SystemFlagsNotDeleteLock",
						2009);
			}
		}
		RemoteRelationUtils rru = new RemoteRelationUtils(sessionController);
		// Remote relations go first, and the delete event is sent before any relations or content
		// are removed.
		rru.deleteRemoteRelationObject((GlobalObjectClientBean) clientBean, null, null);

		// send delete event
		new MessageUtils().sendDeleteEvent(clientBean);

		// Delete content of objects
		RelationObjectClientBean[] rRelArr = gocb.getRightwardRelations();
		if (rRelArr != null)
		{
			int len = rRelArr.length;
			for (int i = 0; i < len; i++)
			{
				// The relation may already be gone after deleting an earlier
				// right object, so check that it still exists.
				if (rRelArr[i].isExisting())
					rRelArr[i].deleteRightObject(def);
			}
		}

		// Remove leftward relations
		RelationObjectClientBean[] lRelArr = gocb.getLeftwardRelations();
		// All leftward relations are removed in one call after the right objects are gone.
		gocb.removeRelationship(lRelArr);
		
		// Free quota if clientBean is a ContentInterface
		if (clientBean instanceof ContentInterface)
		{
			AttributeValue avCS = clientBean.getAttribute(FileObjectClientBean.CONTENTSIZE_ATTRIBUTE);
			if (avCS != null)
			{
				long cs = avCS.getLong();
				// The stored content size is released from the owner, and the content hashes are
				// removed even when the object has no size attribute.
				QuotaHelper.addConsumedSpace("beforeDelete: " + clientBean.getId() + ", " + gocb.getName(), sessionController, gocb
						.getOwner(), -cs);
			}
			// delete Content Hash
			ContentHashUtils.removeAllHashes(sessionController, (ContentInterface) clientBean);

		}
		// super
		super.executeBeforeDelete(sessionController, def, clientBean);
	}

	public void executeBeforeCopy(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{
		// reset expirationdate
		def.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, null);

		// remove history flags on direct copy
		try
		{
			if (def.getSystemOption("ChangeHistoryCopy") == null)
			{
				// Unless "ChangeHistoryCopy" is set, the history and history-restore flags are
				// subtracted, which is the same as clearing them since each is subtracted only
				// when set. Missing system flags make getLong throw here, and the catch leaves the
				// definition as it is.
				long systemflags = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE).getLong();
				if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT) > 0)
				{
					// delete HistoryFlag if exists
					systemflags -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECT;
				}

				if ((systemflags & GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE) > 0)
				{
					// delete HistoryRestoreFlag if exists
					systemflags -= GlobalObjectClientBean.SYSTEMFLAG_HISTORYOBJECTRESTORE;
				}
				def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(systemflags));
			}
		}
		catch (Exception e)
		{
		}

		// SetINHISTORYOBJECTFlag clear
		AttributeValue avSysFlags = def.getAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE);
		// SYSTEMFLAG_INHISTORYOBJECT is cleared on every copy, history copies included.
		if (avSysFlags != null)
		{
			long sysFlags = avSysFlags.getLong();
			if ((sysFlags & GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT) > 0)
			{
				// clear flag
				sysFlags &= ~GlobalObjectClientBean.SYSTEMFLAG_INHISTORYOBJECT;
				def.setAttribute(GlobalObjectClientBean.SYSTEMFLAGS_ATTRIBUTE, AttributeValue.newAttributeValueObject(sysFlags));

			}

		}
		super.executeBeforeCopy(sessionController, def, clientBean);
	}

	/**
	 * Skipped when the definition came from leaveAcl itself, marked by "setACLFromLeaveACL".
	 */
	protected void leaveAclToThisObject(SessionController sessionController, SuperObjectClientBeanDefinition def,
			SuperObjectClientBean clientBean) throws Exception
	{

		if (def.getSystemOption("setACLFromLeaveACL") == null)
		{
			AttributeValue avAcl = def.getAttribute(GlobalObjectClientBean.ACL_ATTRIBUTE);

			if (avAcl != null)
			{
				GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
				long id = ((GlobalObjectClientBean) clientBean).getId();
				long mainObjectId = ((GlobalObjectClientBean) clientBean).getAttribute(GlobalObjectClientBean.MAINOBJECT_ATTRIBUTE)
						.getLong();
				// Only a main object, one whose id equals its main object id, hands its new ACL
				// on. The hand-down definition targets objects still holding the old ACL and
				// carries the scope ACL options.
				if (id == mainObjectId)
				{
					AccessControlListObjectClientBean oldAcl = gocb.getAcl();
					AccessControlListObjectClientBean newAcl = (AccessControlListObjectClientBean) avAcl
							.getGlobalObjectClientBean(sessionController);
					System.err.println("New Acl : " + newAcl.getName());
					System.err.println("Old Acl : " + oldAcl.getName());
					SuperObjectClientBeanDefinition aclDef = gocb.getNewDefinition(sessionController);
					aclDef.setSystemOption("leaveAclToObjectsWithThisAcl", oldAcl);
					aclDef.setSystemOption("FirstObjectOK", "");
					aclDef.setSystemOption("deleteAllScopeAcls", def.getSystemOption("deleteAllScopeAcls"));
					aclDef.setSystemOption("deleteScopeAcls", def.getSystemOption("deleteScopeAcls"));
					aclDef.setSystemOption("setScopeAcls", def.getSystemOption("setScopeAcls"));
					executeBeforeLeaveAcl(sessionController, clientBean, aclDef, newAcl);
				}
			}
		}
	}

	/**
	 * checkLock - Überprüft ob das Objekt frei, gesperrt oder zu entfernen ist
	 */
	private void checkLock(SessionController sessionController, SuperObjectClientBean clientBean, SuperObjectClientBeanDefinition definition)
			throws Exception
	{
		// Locking rules live in LockUtils; a new instance is made for each check.
		LockUtils lockUtils = new LockUtils();
		lockUtils.checkLock(sessionController, clientBean, definition);
	}

	private void setExtendedAttributesXML(SessionController sessionController, SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition definition, boolean inUpdate)
			throws Exception
	{
		// Full XML, plain and inherited, is applied first. The hashtables then add or remove
		// single attributes, and only the keys of the removal tables are used.
		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
		String attributeXML = (String) definition.getSystemOption("extendedAttributesXML");
		String attributeXMLInherited = (String) definition.getSystemOption("extendedAttributesXMLInherited");
		if (attributeXML != null)
		{
			gocb.setExtendedAttributesXml(attributeXML, definition, false, null, inUpdate);
		}
		if (attributeXMLInherited != null)
		{
			gocb.setExtendedAttributesXml(attributeXMLInherited, definition, true, null, inUpdate);
		}
		boolean updated = false, updatedInheritable = false;

		// Set new attributes
		Hashtable updatedAttributes = (Hashtable) definition.getSystemOption("updatedExtendedAttributes");
		Hashtable updatedAttributesInherited = (Hashtable) definition.getSystemOption("updatedExtendedAttributesInherited");

		if (updatedAttributes != null)
		{
			gocb.setExtendedAttributes(updatedAttributes, true);
			updated = true;
		}
		if (updatedAttributesInherited != null)
		{
			gocb.setExtendedAttributesInheritable(updatedAttributesInherited, true);
			updatedInheritable = true;
		}

		// Remove attributes
		Hashtable removedAttributes = (Hashtable) definition.getSystemOption("removedExtendedAttributes");
		Hashtable removedAttributesInherited = (Hashtable) definition.getSystemOption("removedExtendedAttributesInherited");

		if (removedAttributes != null)
		{
			Enumeration keyEnum = removedAttributes.keys();
			while (keyEnum.hasMoreElements())
			{
				String key = (String) keyEnum.nextElement();
				gocb.setExtendedAttribute(key, null, true);
			}
			updated = true;
		}

		if (removedAttributesInherited != null)
		{
			Enumeration keyEnum = removedAttributesInherited.keys();
			while (keyEnum.hasMoreElements())
			{
				String key = (String) keyEnum.nextElement();
				gocb.setExtendedAttributeInheritable(key, null, true);
			}
			updatedInheritable = true;
		}
		// Each kind is saved once, and only when one of its hashtables was applied.
		if (updated)
		{
			gocb.saveExtendedAttributes((GlobalObjectClientBeanDefinition) definition);
		}
		if (updatedInheritable)
		{
			gocb.saveExtendedAttributesInheritable((GlobalObjectClientBeanDefinition) definition);
		}
	}

	/**
	 * Static so other code can apply scope ACL options without a callback instance. It deletes all
	 * scope ACLs, then the listed ones, then sets new ones, in that order, and audits only what
	 * was done.
	 */
	public static void scopeAcls(SessionController sessionController, SuperObjectClientBean clientBean,
			SuperObjectClientBeanDefinition definition)
			throws Exception
	{
		Map<Long, Map<String, Object>> attributes = new HashMap<Long, Map<String, Object>>();
		Map<String, Object> attrSub = new HashMap<String, Object>();
		// The audit map holds one group under key 1, with one entry per operation performed.
		attributes.put(1L, attrSub);

		if (definition.getSystemOption("deleteAllScopeAcls") != null)
		{
			GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
			gocb.deleteAllScopeAclsInternal();
			attrSub.put("deleteAllScopeAcls", AttributeValue.newAttributeValueObject(new Long[]{}));
		}

		// Only deleting or setting specific scope ACLs hands them down to sub-objects;
		// "deleteAllScopeAcls" alone does not.
		boolean performLeave = false;
		AccessControlListObjectClientBean[] scopeAcls = getScopeAclArray(sessionController, definition, "deleteScopeAcls");
		if (scopeAcls != null)
		{
			SuperObjectClientBeanDefinition aclDef = clientBean.getNewDefinition(sessionController);
			if (definition.getSystemOption("doNotEA") != null)
			{
				aclDef.setSystemOption("doNotEA", "");
			}
			GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
			gocb.deleteScopeAclInternal(scopeAcls, aclDef);
			performLeave = true;
			attrSub.put("deleteScopeAcls", AttributeValue.newAttributeValueObject(scopeAcls));
		}
		scopeAcls = getScopeAclArray(sessionController, definition, "setScopeAcls");

		if (scopeAcls != null)
		{
			SuperObjectClientBeanDefinition aclDef = clientBean.getNewDefinition(sessionController);
			if (definition.getSystemOption("doNotEA") != null)
			{
				aclDef.setSystemOption("doNotEA", "");
			}
			GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
			gocb.setScopeAclInternal(scopeAcls, aclDef);
			performLeave = true;
			attrSub.put("setScopeAcls", AttributeValue.newAttributeValueObject(scopeAcls));
		}

		GlobalObjectClientBean gocb = (GlobalObjectClientBean) clientBean;
		if (performLeave)
		{
			leaveScopeAclsToSubObjects(gocb, sessionController, (GlobalObjectClientBeanDefinition) definition);
		}
		// No audit entry is written when none of the three options was present.
		if (attrSub.size() > 0)
			AuditUtil.createAuditEntry(clientBean, sessionController.getLoginUser(), AuditUtil.ACTION_UPDATE, attributes);
	}

	/**
	 * Accepts an ACL array as it is, or Long[], long[] or String[] resolved by id or by name.
	 * Nulls in Long[] and String[] are skipped. An absent option, a list that resolves to nothing,
	 * or any other type returns null. Example: Long[]{5L, null} gives one ACL.
	 */
	private static AccessControlListObjectClientBean[] getScopeAclArray(
			SessionController sessionController, SuperObjectClientBeanDefinition definition, String keyword) throws Exception
	{
		AccessControlListObjectClientBean[] scopeAcls = null;
		Object o = definition.getSystemOption(keyword);
		if (o != null)
		{
			Vector v = new Vector();
			if (o instanceof AccessControlListObjectClientBean[])
			{
				scopeAcls = (AccessControlListObjectClientBean[]) o;
			}
			else if (o instanceof Long[])
			{
				Long[] l = (Long[]) o;
				int len = l.length;
				for (int i = 0; i < len; i++)
				{
					if (l[i] != null)
					{
						AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(l[i]);
						v.addElement(acl);
					}
				}
			}
			else if (o instanceof long[])
			{
				long[] l = (long[]) o;
				int len = l.length;
				for (int i = 0; i < len; i++)
				{
					AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController
							.getGlobalObjectById(new Long(l[i]));
					v.addElement(acl);
				}
			}
			else if (o instanceof String[])
			{

				String[] s = (String[]) o;
				int len = s.length;
				for (int i = 0; i < len; i++)
				{
					if (s[i] != null)
					{
						AccessControlListObjectClientBean acl = sessionController.getAclByName(s[i]);
						v.addElement(acl);
					}
				}
			}
			int len = v.size();
			if (len > 0)
			{
				scopeAcls = new AccessControlListObjectClientBean[len];
				for (int i = 0; i < len; i++)
				{
					scopeAcls[i] = (AccessControlListObjectClientBean) v.elementAt(i);
				}
			}
		}
		return scopeAcls;
	}

	/**
	 * A null or empty action is not checked; any other action needs
	 * TimePhasedActionUtils.hasAccess for this object, or error 41 is reported.
	 */
	private void checkTimePhasedAction(SessionController sessionController, GlobalObjectClientBean gocb, SuperObjectClientBeanDefinition def)
			throws Exception
	{
		AttributeValue av = def.getAttribute(GlobalObjectClientBean.TIMEPHASEDACTION_ATTRIBUTE);
		if (av != null)
		{
			String action = av.getString();
			if (action != null && action.length() > 0)
			{
				TimePhasedActionUtils timePhasedActionUtils = new TimePhasedActionUtils();
				if (!(timePhasedActionUtils.hasAccess(sessionController, gocb, action)))
				{
					// handleException
					ExceptionUtils.handleException(
							"No access to set this TimePhasedAction: '" + action + "'",
							"valdator.roi.remote.exception.NoAccessToSetThisTimePhasedAction",
							41);
				}
			}
		}
	}

}
