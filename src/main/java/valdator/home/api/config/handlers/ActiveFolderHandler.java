/*
 * Exposes the active-folder configuration as a tree for reading and replaces it wholesale on save.
 * load clears the folder cache, reads every configured folder and hangs each one as a leaf under a
 * synthetic root node. save clears the stored configuration, rebuilds it from the posted children,
 * checks that folders on the same underlying folder agree on their time-phased action, and
 * commits. Only after that commit does it reconcile the underlying folder objects and the
 * not-indexed folder list, matching old and new entries by a type-plus-id key.
 */
package valdator.home.api.config.handlers;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.server.ApiInternalServerErrorException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.session.ApiSession;
import valdator.api.config.common.MetaDbUtil;
import valdator.api.config.handlers.BaseConfigHandler;
import valdator.commons.logging.Log;
import valdator.home.api.common.ActiveFolder;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.timephasedaction.common.TimePhasedActionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActiveFolderHandler extends BaseConfigHandler {
	/**
	 * Root of the store that save's MetaDbUtil works under; each folder's configuration is written
	 * relative to it.
	 */
	private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/activefolder/control/Folders/";

	@Override
	public PropertyMap load(ApiSession session, SessionController sessionController, String path, PropertyMap config) throws ApiException {
		PropertyMap root = new PropertyMap();
		root.put("type", "root");
		root.put("text", "root");
		root.put("leaf", false);
		List<ActiveFolder> activeFolders = loadFolders(sessionController);
		PropertyArray children = new PropertyArray();
		for (ActiveFolder folder : activeFolders) {
			PropertyMap child = folder.toPropertyMap(sessionController);
			child.put("leaf", true);
			children.add(child);
		}
		root.put("children", children);
		return root;
	}

	@Override
	public PropertyArray save(ApiSession session, SessionController sessionController, String path, PropertyMap config, PropertyMap data) throws ApiException {
    	List<ActiveFolder> oldFolders;
    	List<ActiveFolder> newFolders;
		try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, METADB_BASE)) {
	    	// The previous set is read before the delete so prepareFolders can later compare it
	    	// with the new set.
	    	oldFolders = loadFolders(sessionController);
	    	newFolders = new ArrayList<ActiveFolder>();
	    	// Clears the stored configuration under the base path before the request's children
	    	// are written, so any folder missing from children is dropped from it.
	    	metaDbUtil.delete("");

	    	PropertyArray folders = data.getArray("children");
	    	for (Property folderProperty : folders.getProperties()) {
	    		// One non-object entry rejects the whole request before commit is reached.
	    		if (!(folderProperty instanceof PropertyMap)) throw new ApiInvalidParameterException("\"children\" may only contain objects");
	    		PropertyMap folderPropertyMap = (PropertyMap)folderProperty;
	    		ActiveFolder folder;
				try {
					folder = ActiveFolder.fromPropertyMap(sessionController, folderPropertyMap);
				} catch (Exception e) {
					Log.warning("Invalid folder configuration " + folderPropertyMap.getString("text"), e);
					throw new ApiInvalidParameterException("Invalid folder configuration " + folderPropertyMap.getString("text"));
				}
				try {
					folder.save(sessionController, metaDbUtil, "");
				} catch (Exception e) {
					throw new ApiInternalServerErrorException("Could not save " + folder.getName(), e);
				}
				newFolders.add(folder);
	    	}
			// Runs after every folder has been written but before commit, so a conflict throws out
			// of the block without committing.
			validate(sessionController, newFolders);
			metaDbUtil.commit();
		}
		try {
			// forceDelete defaults to false; when true, failures while resetting removed folders
			// are logged and skipped instead of aborting.
			prepareFolders(sessionController, buildMap(oldFolders), buildMap(newFolders), data.getBoolean("forceDelete", false));
		} catch (ApiException e) {
			// ApiExceptions pass through unchanged; only other failures are wrapped as internal
			// server errors.
			throw e;
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not prepare folders", e);
		}
    	return new ResponseBuilder().build();
	}

	private static List<ActiveFolder> loadFolders(SessionController sessionController) throws ApiException {
		ActiveFolder.invalidateCache();
        try {
			return ActiveFolder.getAll(sessionController, null);
		} catch (Exception e) {
			throw new ApiInternalServerErrorException("Could not look up folder configuration state", e);
		}
	}

	/**
	 * Each underlying folder id may carry at most one distinct time-phased action. For example,
	 * two entries on folder 7 with actions A and A pass, while A and B throw a conflict naming
	 * both entries. Types without an action are skipped.
	 */
	private static void validate(SessionController sessionController, List<ActiveFolder> folders) throws ApiException {
		Map<Long, String> tpas = new HashMap<Long, String>(); // FolderId -> TPA ID
		Map<Long, String> names = new HashMap<Long, String>(); // FolderId -> Folder name (for error messages)
		for (ActiveFolder folder : folders) {
			String tpa = folder.getType().timePhasedAction;
			if (tpa == null) continue;
			String name = folder.getName();
			final Long id;
			try {
				id = folder.getFolder(sessionController).getId();
			} catch (Exception e) {
				throw new ApiInternalServerErrorException("Could not look up folder", e);
			}
			final String otherTpa = tpas.get(id);
			if (otherTpa != null && !otherTpa.equals(tpa)) throw new ApiConflictException("Time-Phased Actions incompatible: " + name + " vs " + names.get(id));
			tpas.put(id, tpa);
			names.put(id, name);
		}
	}

	/**
	 * Key is the type text plus "_" plus the id, so type T with id 42 gives "T_42"; a later folder
	 * with the same key replaces an earlier one.
	 */
	private static Map<String, ActiveFolder> buildMap(List<ActiveFolder> folders) throws Exception {
		Map<String, ActiveFolder> result = new HashMap<String, ActiveFolder>();
		for (ActiveFolder folder : folders) {
			result.put(folder.getType() + "_" + folder.getId(), folder);
		}
		return result;
	}

	/**
	 * Runs in two passes. The first resets old folders that are gone or whose type changed. The
	 * second configures new or changed folders. The not-indexed list is then written back in full.
	 */
	private static void prepareFolders(SessionController sessionController, Map<String, ActiveFolder> oldFolders, Map<String, ActiveFolder> newFolders, boolean forceDelete) throws Exception {
		try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, "MAIN_MODULE_MANAGEMENT/textindexservice/control/")) {
			String[] notIndexedFoldersArr = metaDbUtil.getStringArray("NotIndexedFolders");
			Set<String> notIndexedFolders = new HashSet<String>();
			for (String notIndexedFolder : notIndexedFoldersArr) {
				// Null and empty entries from the stored array are dropped, so they never get
				// written back.
				if (notIndexedFolder == null) continue;
				if (notIndexedFolder.isEmpty()) continue;
				notIndexedFolders.add(notIndexedFolder);
			}
			Set<String> resetFolderIds = new HashSet<String>();
			for (Map.Entry<String, ActiveFolder> e : oldFolders.entrySet()) {
				String key = e.getKey();
				ActiveFolder folder = e.getValue();
				ActiveFolder.Type type = folder.getType();
				ActiveFolder newFolder = newFolders.get(key);
				// Folders still present with the same type are left untouched in this pass.
				if (newFolder != null && type.equals(newFolder.getType())) continue;
				try {
					FolderObjectClientBean folderObj = folder.getFolder(sessionController);
					folderObj.setTimePhasedAction(null);
					// Clears the time-phased action, sets its date to the epoch and removes the
					// folder from the not-indexed set, undoing what the second pass applies.
					folderObj.setTimePhasedActionDate(new Date(0L));
					notIndexedFolders.remove(folderObj.getId().toString());
					// Recorded so that a new entry with this id is reconfigured in the second pass
					// even if its key and type match an old entry.
					resetFolderIds.add(folder.getId());
				} catch (Exception ex) {
					if (forceDelete) {
						Log.warning("Ignoring exception while saving " + folder.getName(), ex);
						continue;
					} else {
						throw new ApiInternalServerErrorException("Could not delete " + folder.getName(), ex);
					}
				}
			}
			for (Map.Entry<String, ActiveFolder> e : newFolders.entrySet()) {
				String key = e.getKey();
				ActiveFolder folder = e.getValue();
				ActiveFolder.Type type = folder.getType();
				ActiveFolder oldFolder = oldFolders.get(key);
				if (oldFolder != null && type.equals(oldFolder.getType()) && !resetFolderIds.contains(folder.getId())) continue;
				FolderObjectClientBean folderObj = folder.getFolder(sessionController);
				final String timePhasedAction = type.timePhasedAction;
				// Only types that define an action get one scheduled; others keep whatever the
				// folder object already has.
				if (timePhasedAction != null) TimePhasedActionUtils.setPeriodic(folderObj, timePhasedAction);
				if (type.excludeFromIndexing) notIndexedFolders.add(folderObj.getId().toString());
			}
			// Replaces the stored array with the rebuilt set, so removals from the first pass and
			// additions from the second both take effect on commit.
			metaDbUtil.setStringArray("NotIndexedFolders", notIndexedFolders.toArray(new String[notIndexedFolders.size()]));
			metaDbUtil.commit();
		}
	}
}
