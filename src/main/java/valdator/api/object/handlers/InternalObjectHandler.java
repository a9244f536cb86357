/*
 * Serves API requests on internal objects: looking them up by numeric id, guarding writes and
 * deletes, and restoring an item from the folder-delete relation that records its removal. Create,
 * update and setDirect go to the base handler only after checkWriteAccess confirms the session has
 * admin enabled. Restore runs inside one Transaction and reads and rebuilds folders through an
 * admin session, but checks permissions with the caller's session. It chooses target folders (a
 * given target, or the original parents rebuilt by createRestoreTarget and
 * createRestoreTargetRecurse), then settles each name clash by merging (restoreSubItems for
 * folders, mergeFiles for content) or by renaming. Finally it deletes the delete relation and
 * commits.
 */
package valdator.api.object.handlers;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.utils.Objects;
import valdator.api.object.providers.ProviderContext;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.FolderDeleteRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.common.Transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InternalObjectHandler extends BeanHandler {

	/**
	 * Typed view of the handled object, set by setObject together with the base state. It stays
	 * null for a handler built from an empty id until setObject is called.
	 */
	protected InternalObjectClientBean internalObject;

	/**
	 * Wraps no object; it only registers this class with BeanHandler as the handler for
	 * InternalObjectClientBean, so BeanHandler.getHandler can dispatch objects of that type here.
	 */
	public InternalObjectHandler() {
		BeanHandler.registerHandler(InternalObjectClientBean.class, InternalObjectHandler.class);
	}

	public InternalObjectHandler(SessionController sessionController, Object object, ProviderContext providerContext) {
		super(sessionController, object, providerContext);
	}

	@Override
	public ObjectHandler getHandler(SessionController sessionController, String id) throws ApiException {
		// A null or empty id gives a handler with no object and no provider context, so
		// internalObject stays null.
		if (id == null || id.isEmpty()) {
			return new InternalObjectHandler(sessionController, null, null);
		} else {
			try {
				// The id must parse as a Long. BeanHandler.getHandler picks the handler for the
				// loaded object's type, which may be a more specific class than this one.
				InternalObjectClientBean obj = sessionController.getInternalObjectById(new Long(id));
				return BeanHandler.getHandler(sessionController, obj, null);
			} catch (Exception e) {
				throw new ApiNotFoundException("Object " + id + " not found");
			}
		}
	}

	@Override
	public void setObject(Object object) {
		super.setObject(object);
		// The cast throws ClassCastException for anything other than an InternalObjectClientBean.
		// The typed field is kept in step with the object stored by the base class.
		this.internalObject = (InternalObjectClientBean) object;
	}

	@Override
	public PropertyMap create(PropertyMap data, Collection<String> properties) throws ApiException {
		checkWriteAccess();
		return super.create(data, properties);
	}

	@Override
	public boolean classMatches(String classNameFilter) {
		try {
			// The filter is compared with the lowercased class name, so a filter holding capitals
			// never matches here and goes to the base check. A null internalObject raises an
			// exception that is printed, after which the base check decides.
			if (classNameFilter.equals(this.internalObject.getClassName().toLowerCase())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.classMatches(classNameFilter);
	}

	@Override
	public void setDirect(String property, Object value) throws ApiException {
		checkWriteAccess();
		super.setDirect(property, value);
	}

	@Override
	public PropertyMap update(PropertyMap data, Collection<String> properties) throws ApiException {
		checkWriteAccess();
		return super.update(data, properties);
	}

	@Override
	public void delete(PropertyMap parameters) throws ApiException {
		// A relation object is checked against permission 32768 on its right object instead of the
		// admin flag. If the right object is null, no check is made at all.
		if ((Object) internalObject instanceof RelationObjectClientBean) {
			try {
				RelationObjectClientBean ro = (RelationObjectClientBean) (Object) internalObject;
				GlobalObjectClientBean right = ro.getRightObject();
				if (right != null) {
					boolean hasRight = right.checkEffectiveAccess(32768L);
					if (!hasRight) {
						throw new ApiAccessDeniedException();
					}
				}
			} catch (Exception e) {
				// The access-denied exception thrown just above is caught here too and passes
				// through ApiException.handle with any lookup failure.
				ApiException.handle(e);
			}
		} else {
			checkWriteAccess();
		}

		try {
			internalObject.delete();
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			ApiException.handle(e);
		}
	}

	/**
	 * Write access means only that the session has admin enabled; no per-object ACL is consulted.
	 */
	private void checkWriteAccess() throws ApiAccessDeniedException {
		if (!sessionController.isAdminEnabled()) {
			throw new ApiAccessDeniedException();
		}
	}

	@SuppressWarnings("try")
	@Override
	public void restore2(String target, PropertyMap parameters) throws ApiException {
		// A null solveConflict makes any name clash an error. A value other than merge or rename
		// is rejected inside the transaction below.
		String solveConflict = parameters.getString("solveConflict", null);
		boolean inheritAcl = parameters.getBoolean("inheritAcl", false);
		try {
			// The commit at the end runs only if nothing escapes the inner handler. An exception
			// thrown before it leaves this block through the try-with-resources close, without
			// calling commit.
			try (Transaction t = new Transaction(0)) {
				if (!((Object) this.internalObject instanceof FolderDeleteRelationObjectClientBean)) {
					throw new ApiInvalidParameterException("The given object is not a FolderDeleteRelationObject");
				}

				if (solveConflict != null && !"merge".equals(solveConflict) && !"rename".equals(solveConflict)) {
					throw new ApiInvalidParameterException("Invalid parameter for solveConflict: " + solveConflict+ ", allowed values are: merge or rename");
				}

				/*
				 * New admin-session to be able to operate with admin-rights on
				 * any object. We still check if user has access and only
				 * provide the SessionControllerAdmin.
				 */
				SessionController scAdmin = SessionControllerAdmin.getSessionControllerAdmin("Restore");
				// The delete relation is reloaded through the admin session, so its left and right
				// objects are also read, and later changed, with admin rights.
				FolderDeleteRelationObjectClientBean delRel = (FolderDeleteRelationObjectClientBean) (Object) scAdmin.getInternalObjectById(this.internalObject.getId());

				try {
					List<FolderObjectClientBean> targetFolders = new ArrayList<FolderObjectClientBean>();

					// Without a target the item goes back to its original parent folder or
					// folders, rebuilding deleted parents if needed; this can yield more than one
					// folder.
					if (target == null || target.length() == 0) {
						targetFolders = createRestoreTarget(scAdmin, delRel);
					} else {
						// An explicit target is resolved with the caller's session, not the admin
						// session.
						GlobalObjectClientBean targFoldObj = (GlobalObjectClientBean) Objects.findObject(sessionController, target);
						if (!(targFoldObj instanceof FolderObjectClientBean)) {
							throw new ApiInvalidParameterException("given target is not a folder");
						}
						targetFolders.add((FolderObjectClientBean) targFoldObj);
					}

					// An empty list happens, for example, when the delete relation's left object
					// is not a folder.
					if (targetFolders.size() == 0) {
						throw new ApiConflictException(1001, "Could not recreate parent folder structure");
					}

					// The right object of the delete relation is the deleted item; its left object
					// is the folder it was deleted from.
					GlobalObjectClientBean objToRestore = delRel.getRightObject();

					for (FolderObjectClientBean targetFolder : targetFolders) {
						targetFolder = (FolderObjectClientBean) scAdmin.getGlobalObjectById(targetFolder.getId()); // in case we used the session controller with admin rights above we have to convert the object to this new sessioncontroller

						/*
						 * check if user has access - but use original
						 * SessionController for checking!
						 */
						checkAccess(sessionController, objToRestore, targetFolder);

						// A clash is found by name only. An item with the same id means the item
						// is already in this folder, and the folder is skipped.
						GlobalObjectClientBean conflObj =  targetFolder.getItem(objToRestore.getName());

						if (conflObj != null) {
							if (conflObj.getId().equals(objToRestore.getId())) {
								continue;
							}
							// The condition is true when both items are folders or both are
							// non-folders. Same-kind clashes allow merge or rename, while
							// different-kind clashes allow only rename.
							if ((conflObj instanceof FolderObjectClientBean &&  objToRestore instanceof FolderObjectClientBean) || 
									(!(conflObj instanceof FolderObjectClientBean) && !(objToRestore instanceof FolderObjectClientBean))) {
								if (solveConflict == null) {
									throw new ApiConflictException(1002, "conflicting object of same type (file, folder, ...): targetFolder="+targetFolder.getId()+", objectToBeRestored="+objToRestore.getId()+", conflictingObject="+conflObj.getId());
								} else if ("merge".equals(solveConflict)) {
									if (objToRestore instanceof FolderObjectClientBean) {
										restoreSubItems((FolderObjectClientBean) objToRestore, ((FolderObjectClientBean) conflObj), targetFolder, inheritAcl);
									} else if (objToRestore instanceof ContentInterface && conflObj instanceof ContentInterface) {
										mergeFiles((ContentInterface) objToRestore, (ContentInterface) conflObj);
									} else {
										throw new ApiConflictException(1002, "the given objects are not mergable: "+objToRestore.getClassName() + " <> "+conflObj.getClassName()+": targetFolder="+targetFolder.getId()+", objectToBeRestored="+objToRestore.getId()+", conflictingObject="+conflObj.getId());
									}
								} else {  // we rename the object
									// The unique name is worked out across all target folders and
									// set once on the object, so later folders in the loop see the
									// new name.
									FolderObjectClientBean[] targetFolderA = targetFolders.toArray(new FolderObjectClientBean[0]);
									String newName = objToRestore.findUniqueNameInFolder(targetFolderA);
									objToRestore.setName(newName);
									if (objToRestore instanceof FolderObjectClientBean) {
										restoreSubItems((FolderObjectClientBean) objToRestore, null, targetFolder, inheritAcl);
									} else { // restore file
										// Every restore path sets the expiration date to Date(0)
										// before adding the item to a folder. If inheritAcl is
										// set, the ACL is then replaced by the folder's ACL.
										objToRestore.setExpirationDate(new Date(0));
										targetFolder.add(objToRestore);
										if (inheritAcl) {
											objToRestore.setAcl(targetFolder.getAcl());
										}
									}
								}
							} else {
								// Different kinds cannot be merged, so any value other than
								// rename, including merge, ends in conflict 1003.
								if (solveConflict != null && "rename".equals(solveConflict)) {
									FolderObjectClientBean[] targetFolderA = targetFolders.toArray(new FolderObjectClientBean[0]);
									String newName =  objToRestore.findUniqueNameInFolder(targetFolderA);
									objToRestore.setName(newName);
									if (objToRestore instanceof FolderObjectClientBean) {
										restoreSubItems((FolderObjectClientBean) objToRestore, null, targetFolder, inheritAcl);
									} else { // restore file
										objToRestore.setExpirationDate(new Date(0));
										targetFolder.add(objToRestore);
										if (inheritAcl) {
											objToRestore.setAcl(targetFolder.getAcl());
										}
									}
								} else {
									throw new ApiConflictException(1003, "conflicting object of different types (file vs folder, ...), you have to chose solveConflict=rename: targetFolder="+targetFolder.getId()+", objectToBeRestored="+objToRestore.getId()+", conflictingObject="+conflObj.getId());
								}
							}
						} else {
							// With no clash, a folder is re-added by restoreSubItems with a null
							// merge target, and a file is added directly.
							if (objToRestore instanceof FolderObjectClientBean) {
								restoreSubItems((FolderObjectClientBean) objToRestore, null, targetFolder, inheritAcl);
							} else { // restore file
								objToRestore.setExpirationDate(new Date(0));
								targetFolder.add(objToRestore);
								if (inheritAcl) {
									objToRestore.setAcl(targetFolder.getAcl());
								}
							}
						}
					}

					// Only the delete relation being restored is removed, matched by id. Other
					// delete relations of the same item, from other folders, stay.
					RelationObjectClientBean[] rels = objToRestore.getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
					if (rels != null) {
						for (RelationObjectClientBean rel : rels) {
							if (rel.getId().equals(delRel.getId())) {
								rel.delete();
							}
						}
					}
				} catch (Exception e) {
					ApiException.handle(e);
				}
				
				t.commit();
			}
		} catch (Exception e) {
			ApiException.handle(e);
		}
	}

	/**
	 * With a null conflObj the folder itself is re-added to targetFolder and each of its own
	 * delete relations is passed to reorgDeletedItems. With a conflObj, the folder's deleted items
	 * are merged into that existing folder and the folder is then deleted.
	 */
	private void restoreSubItems(FolderObjectClientBean objToRestore, FolderObjectClientBean conflObj, FolderObjectClientBean targetFolder, boolean inheritAcl) throws ApiException {
		try {
			/*
			 * merge-folder, so compare subitems and recurse for received
			 * folders
			 */
			FolderObjectClientBean realTargetFolder = objToRestore;
			if (conflObj != null) {
				realTargetFolder = conflObj;
			} else {
				objToRestore.setExpirationDate(new Date(0));
				targetFolder.add(objToRestore);
				if (inheritAcl) {
					objToRestore.setAcl(targetFolder.getAcl());
				}
			}
			if (conflObj == null) { // folder with deleteRelationObject received
				// Each delete relation is passed to reorgDeletedItems in its own one-element
				// array.
				RelationObjectClientBean[] allRel = objToRestore.getRightwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
				if (allRel != null) {
					for (RelationObjectClientBean rel : allRel) {
						objToRestore.reorgDeletedItems(new FolderDeleteRelationObjectClientBean[] { (FolderDeleteRelationObjectClientBean) (Object) rel });
					}
				}
			} else { // folder with folderObject received
				// These are the items deleted from the folder being restored; each is placed in
				// the existing folder that realTargetFolder points to.
				GlobalObjectClientBean[] itemsToRestore = objToRestore.getRightwardRelationObjects(FolderDeleteRelationObjectClientBean.CLASS_NAME);
				if (itemsToRestore != null) {
					for (GlobalObjectClientBean itemToRestore : itemsToRestore) {
						GlobalObjectClientBean conflSubObj = realTargetFolder.getItem(itemToRestore.getName());
						if (conflSubObj != null) {
							// If the existing folder already holds this very item, only the delete
							// relation is dropped.
							if (conflSubObj.getId().equals(itemToRestore.getId())) {
								objToRestore.removeRelationship(itemToRestore, FolderDeleteRelationObjectClientBean.CLASS_NAME);
								continue;
							}
							if ((conflSubObj instanceof FolderObjectClientBean &&  itemToRestore instanceof FolderObjectClientBean) || 
									(!(conflSubObj instanceof FolderObjectClientBean) && !(itemToRestore instanceof FolderObjectClientBean))) {
								if (itemToRestore instanceof FolderObjectClientBean) {
									// Recursion merges a subfolder into the existing subfolder of
									// the same name, to any depth.
									restoreSubItems((FolderObjectClientBean) itemToRestore, ((FolderObjectClientBean) conflSubObj), realTargetFolder, inheritAcl);
								} else if (itemToRestore instanceof ContentInterface && conflSubObj instanceof ContentInterface) {
									mergeFiles((ContentInterface) itemToRestore, (ContentInterface) conflSubObj);
								} else {
									throw new ApiConflictException(1002, "the given objects are not mergable: "+itemToRestore.getClassName() + " <> "+conflSubObj.getClassName()+": targetFolder="+targetFolder.getId()+", objectToBeRestored="+objToRestore.getId()+", conflictingObject="+conflObj.getId());
								}
							} else {  // we rename the object
								// Unlike the top level, a child's unique name is sought only in
								// the one folder being merged into.
								String newName = itemToRestore.findUniqueNameInFolder(new FolderObjectClientBean[] { realTargetFolder });
								itemToRestore.setName(newName);
								if (itemToRestore instanceof FolderObjectClientBean) {
									restoreSubItems((FolderObjectClientBean) itemToRestore, null, realTargetFolder, inheritAcl);
								} else {
									itemToRestore.setExpirationDate(new Date(0));
									realTargetFolder.add(itemToRestore);
									if (inheritAcl) {
										itemToRestore.setAcl(realTargetFolder.getAcl());
									}
								}
							}
							objToRestore.removeRelationship(itemToRestore, FolderDeleteRelationObjectClientBean.CLASS_NAME);
						} else {
							if (itemToRestore instanceof FolderObjectClientBean) {
								restoreSubItems((FolderObjectClientBean) itemToRestore, null, realTargetFolder, inheritAcl);
							} else {
								itemToRestore.setExpirationDate(new Date(0));
								realTargetFolder.add(itemToRestore);
								if (inheritAcl) {
									itemToRestore.setAcl(realTargetFolder.getAcl());
								}
							}
						}
					}
				}

				// The folder being restored is deleted once its items have been placed in the
				// existing folder of the same name.
				objToRestore.delete();
			}
		} catch (Exception e) {
			ApiException.handle(e);
		}
	}

	/**
	 * Stores the source content as a new version of the destination, moves the source's
	 * change-history relations over to the destination, then deletes the source.
	 */
	private void mergeFiles(ContentInterface srcObj, ContentInterface dstObj) throws ApiException {
		try {
			// The check uses the caller's login user through the handler's own session, not the
			// admin session; 2 is the level the message calls write access.
			if (!((GlobalObjectClientBean) dstObj).checkEffectiveAccess(sessionController.getLoginUser(), 2L)) {
				throw new ApiAccessDeniedException("Error merging into object: " + ((GlobalObjectClientBean) dstObj).getId() + ", need at least write access");
			}

			// upload the content as a new version of the destination
			GlobalObjectClientBeanDefinition defUpld = (GlobalObjectClientBeanDefinition) ((GlobalObjectClientBean) dstObj).getNewDefinition(sessionController);
			// forceMakeHistory makes the upload count as a new version rather than replace the
			// current content.
			defUpld.setSystemOption("forceMakeHistory", "true");
			dstObj.setContent(srcObj.getContentStream(), defUpld);

			// move relation objects
			GlobalObjectClientBean src = (GlobalObjectClientBean) srcObj;
			GlobalObjectClientBean dst = (GlobalObjectClientBean) dstObj;
			GlobalObjectClientBean[] histories = src.getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
			if (histories != null) {
				for (GlobalObjectClientBean history : histories) {
					// Histories are re-scoped only when the destination has scope ACL names;
					// otherwise they are moved with their ACLs unchanged.
					String[] scopeAclNames = dst.getScopeAclNames();
					if (scopeAclNames != null) {
						// adjust acls of ChangeHistoryObject
						SuperObjectClientBeanDefinition scopeAclDef = history.getNewDefinition(sessionController);
						scopeAclDef.setSystemOption("doNotEA", "true");
						scopeAclDef.setSystemOption("setScopeAcls", scopeAclNames);
						scopeAclDef.setSystemOption("leaveAclToAllObjects", "true");
						history.leaveAcl(null, scopeAclDef); // remove all
																// acls
																// except
																// scopes
						history.setMainObject(dst);
						history.setAcl(dst.getAcl());
					}
					// The relation is added to the destination before it is removed from the
					// source, so the history is never left without either.
					dst.addRelationship(history, new ChangeHistoryRelationObjectClientBeanDefinition(src.getSessionController()));
					src.removeRelationship(history, ChangeHistoryRelationObjectClientBean.CLASS_NAME);
				}
			}
			// Runs after every history has been moved, so deleting the source does not take the
			// histories with it.
			src.delete();

		} catch (Exception e) {
			ApiException.handle(e);
		}
	}

	/**
	 * Checks the item first (level 2, write) and then the folder (level 16384, add item); the
	 * first failure decides the message.
	 */
	private void checkAccess(SessionController sessionController, GlobalObjectClientBean objToRestore, FolderObjectClientBean targetFolder) throws ApiException {
		try {
			if (!objToRestore.checkEffectiveAccess(sessionController.getLoginUser(), 2L)) {
				throw new ApiAccessDeniedException("Error restoring object, need at least write access");
			} else if (!targetFolder.checkEffectiveAccess(sessionController.getLoginUser(), 16384L)) {
				throw new ApiAccessDeniedException("Error restoring to destination folder: " + targetFolder.getId() + ", need at least add item access");
			}
		} catch (Exception e) {
			ApiException.handle(e);
		}
	}

	/**
	 * The left folder counts as a target only when getParents returns non-null; folders rebuilt
	 * from its own delete relations are added too. The done set drops duplicates by id: if the
	 * left folder is already listed, a rebuild returning that same folder is not added again.
	 */
	private List<FolderObjectClientBean> createRestoreTarget(SessionController sc, FolderDeleteRelationObjectClientBean delRelation) throws ApiException {
		List<FolderObjectClientBean> restoredParents = new ArrayList<FolderObjectClientBean>();
		try {
			// more than one possible parent may be returned
			GlobalObjectClientBean left = delRelation.getLeftObject();
			// A left object that is not a folder gives an empty list, which the caller reports as
			// conflict 1001.
			if (left instanceof FolderObjectClientBean) {
				RelationObjectClientBean[] leftDeletes = left.getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
				FolderObjectClientBean[] parents = left.getParents();
				Set<Long> done = new HashSet<Long>();
				if (parents != null ) {
					done.add(left.getId());
					restoredParents.add((FolderObjectClientBean)left);
				}
				if (leftDeletes != null) {
					for (RelationObjectClientBean leftDel : leftDeletes) {
						FolderObjectClientBean restParent = createRestoreTargetRecurse(sc, (FolderDeleteRelationObjectClientBean) (Object) leftDel);
						if (restParent != null) {
							if (!done.contains(restParent.getId()) ) {
								done.add(restParent.getId());
								restoredParents.add(restParent);
							}
						}
					}
				} 
			} 
			return restoredParents ;
		} catch (Exception e) {
			throw ApiException.get(e);
		}
	}

	/**
	 * Rebuilds one deleted parent folder, after first rebuilding its own deleted parents
	 * recursively. It returns the restored folder, or an existing folder of the same name, or null
	 * if neither can be placed.
	 */
	private FolderObjectClientBean createRestoreTargetRecurse(SessionController sc, FolderDeleteRelationObjectClientBean delRelation) throws ApiException {
		FolderObjectClientBean folderRet = null;
		try {
			GlobalObjectClientBean left = delRelation.getLeftObject();
			if (left instanceof FolderObjectClientBean) {
				RelationObjectClientBean[] leftDeletes = left.getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
				FolderObjectClientBean[] parents = left.getParents();
				List<FolderObjectClientBean> parentList = new ArrayList<FolderObjectClientBean>();
				if (parents != null ) {
					parentList .add((FolderObjectClientBean)left);
				}
				if (leftDeletes != null) {
					for (RelationObjectClientBean leftDel : leftDeletes) {
						FolderObjectClientBean tmpParent = createRestoreTargetRecurse(sc, (FolderDeleteRelationObjectClientBean) (Object) leftDel);
						if (tmpParent != null) {
							parentList.add(tmpParent);
						}
					}
				} 
				// The right object of a folder's delete relation is cast to a folder without a
				// check.
				FolderObjectClientBean objToRestore = (FolderObjectClientBean)delRelation.getRightObject();
				boolean hadConflicts = false;
				if (parentList.size() > 0) {
					// Each pass keeps the parents that still need the folder. A parent holding
					// this same folder is dropped; a parent with a folder of that name is reused
					// and the scan stops; a clash with a non-folder causes a rename, and the pass
					// repeats.
					do { 
						hadConflicts = false;
						List<FolderObjectClientBean> newList = new ArrayList<FolderObjectClientBean>();
						for (FolderObjectClientBean parent : parentList) {
							GlobalObjectClientBean foundItem = parent.getItem(objToRestore.getName());
							if (foundItem == null) {
								newList.add(parent);
							} else {
								if (foundItem.getId().equals(objToRestore.getId())) {
									continue;
								}
								if (foundItem instanceof FolderObjectClientBean) {
									// break ends only the for loop, so parents after this one are
									// not carried into newList.
									folderRet = (FolderObjectClientBean) foundItem;
									break;
								}
								hadConflicts = true;
								// name clash with a non-folder: append or increase a " (n)" suffix
								String name = objToRestore.getName();
								String numberS = null;
								int number = 0;
								if (name.indexOf(" (") != -1 && name.indexOf (")") != -1) {
									numberS = name.substring(name.lastIndexOf(" (") + 2, name.lastIndexOf(")"));
									try {
										number = Integer.parseInt(numberS);
										name = name.substring(0, name.lastIndexOf(" ("))+name.substring(name.lastIndexOf(")")+1);
									} catch (Exception e){
									}
								} 
								number ++;
								objToRestore.setName(name + " ("+number+")");
								newList.add(parent);
							}
						}
						parentList = newList;
					} while (hadConflicts);
				}
				// setAcl runs once for each parent in turn, so the last parent's ACL is the one
				// that stays.
				if (parentList.size() > 0) {
					objToRestore.setExpirationDate(new Date(0));
					for (FolderObjectClientBean parent : parentList) {
						parent.add(objToRestore);
						objToRestore.setAcl(parent.getAcl());
					}
					// If any parent is left, the restored folder is returned, replacing any
					// existing folder found during the scan.
					folderRet = objToRestore;
				}
				// The delete relation is removed only after the folder is rebuilt, matched by id
				// as in restore2.
				RelationObjectClientBean[] rels = objToRestore.getLeftwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
				if (rels != null) {
					for (RelationObjectClientBean rel : rels) {
						if (rel.getId().equals(delRelation.getId())) {
							rel.delete();
						}
					}
				}
			}
			return folderRet;
		} catch (Exception e) {
			// Every failure, including those from deeper recursion, is converted by
			// ApiException.get and thrown.
			throw ApiException.get(e);
		}
	}
}
