package valdator.roiwebui.ajax.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ajax.actionforms.ObjectTreeActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Struts action that answers tree requests with JSON: {"objects": [...]}, one flat list of nodes
 * that the client links by treeId/treeParentId.
 */
public class ObjectTreeAction extends Action {

	/**
	 * Tree path of the top level. Every treeId is this value followed by "_"-joined object ids,
	 * e.g. "-1_10_20".
	 */
	private static final String rootId = "-1";

	/**
	 * Kept in a field because getJSONObject reads the optional attribute from it; it must be set
	 * before any node is built.
	 */
	private ObjectTreeActionForm actionForm = null;

	public synchronized ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward != null) {
				return actionForward;
			}

			SessionController sessionController = login.getSessionController();

			actionForm = (ObjectTreeActionForm) form;

			GlobalObjectClientBean obj = null;
			// Any failure to load the object leaves obj null, and no exception reaches the caller.
			try {
				obj = sessionController.getGlobalObjectById(new Long(actionForm.getObjectId()));
			} catch (Exception e) {
			}

			// Class names are lower-cased here and in findChildrenSorted, so the filter ignores
			// case.
			String[] classNames = splitTrim(actionForm.getClassNames());
			Set classNameSet = new HashSet();
			for(int i = 0; i < classNames.length; i++) {
				classNameSet.add(classNames[i].toLowerCase());
			}
			// Number of further levels expanded below the first one; at 0 only direct children are
			// sent, with folders marked "notLoaded".
			long levels = Long.parseLong(actionForm.getLevels());

			JSONArray jsonObjects = new JSONArray();

			String command = actionForm.getCommand();
			if (command.equalsIgnoreCase("initFolderPath")) {
				String rootPathOrId = actionForm.getRootPathOrId();
				GlobalObjectClientBean root = null;
				try {
					root = sessionController.findGlobalObjectByPathOrId(rootPathOrId);
				} catch (Exception e) {
				}
				findFolderPathObjects(classNameSet, jsonObjects, root, obj, levels);
			} else if (command.equalsIgnoreCase("getSubObjects")) {
				String parentId = actionForm.getParentId();
				String[] relationClassNames = splitTrim(actionForm.getRelationClassNames());
				// parentId is the tree path above obj, and obj is the node whose children are
				// listed. Without relation names the children are folder items; with them they are
				// rightward relation objects.
				findSubObjects(relationClassNames, classNameSet, jsonObjects, parentId, obj, levels);
			}

			JSONObject jsonResponse = new JSONObject();
			jsonResponse.put("objects", jsonObjects);

			response.addHeader("Content-type", "application/json; charset=UTF-8");
			response.getOutputStream().write(jsonResponse.toString().getBytes("UTF-8"));
			// actionForward is null here, so Struts forwards nowhere and the JSON already written
			// is the whole response.
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Sends the root, then opens the folder path from root down to obj. Each folder on that path
	 * lists its children, and children off the path are expanded up to levels deep.
	 */
	private void findFolderPathObjects(Set classNameSet,
			JSONArray jsonObjects,
			GlobalObjectClientBean root, 
			GlobalObjectClientBean obj,
			long levels) throws Exception {
		if (root == null) {
			return;
		}
		if (root.getClassName().equalsIgnoreCase("FolderObject")) {
			String parentPath = rootId;

			// The root node gets treeId "-1_<rootId>", treeParentId "-1" and parentId -1.
			JSONObject jsonObject = getJSONObject(parentPath, new Long(rootId), root);
			jsonObjects.add(jsonObject);

			Hashtable pathObjects = null;
			if (obj != null) {
				pathObjects = obj.getAllFolderPathObjects(root.getId(), root.getId());
			}
			if (pathObjects != null && pathObjects.size() > 0) {
				// Only the first path in the Hashtable is used, and Hashtable order is not defined
				// when several paths exist.
				Vector pathObjectVector = (Vector) pathObjects.values().iterator().next();

				Map pathMap = new HashMap();
				Map parentMap = new HashMap();
				// The vector is taken as top-down order. Each folder maps to the tree path ending
				// in its own id, e.g. folders 10 then 20 give "-1_10" and "-1_10_20".
				parentPath = rootId;
				Iterator iter = pathObjectVector.iterator();
				while (iter.hasNext()) {
					GlobalObjectClientBean folder = (GlobalObjectClientBean) iter.next();

					parentPath += "_" + folder.getId();

					pathMap.put(folder.getId(), folder);
					parentMap.put(folder.getId(), parentPath);
				}

				// HashMap order is arbitrary, so groups of children come out in no set order.
				// Within a group they are sorted.
				iter = pathMap.values().iterator();
				while (iter.hasNext()) {
					GlobalObjectClientBean parent = (GlobalObjectClientBean) iter.next();
					Collection children = findChildrenSorted(null, classNameSet, parent);
					Iterator childIter = children.iterator();
					while (childIter.hasNext()) {
						GlobalObjectClientBean child = (GlobalObjectClientBean) childIter.next();

						parentPath = (String) parentMap.get(parent.getId());

						jsonObject = getJSONObject(parentPath, parent.getId(), child);
						jsonObjects.add(jsonObject);

						// Folders on the path are skipped because this loop already visits them as
						// parents. Expanding them again would emit their subtree twice.
						if (!pathMap.containsKey(child.getId())) {
							if (levels <= 0) {
								if (child.getClassName().equalsIgnoreCase("FolderObject")) {
									jsonObject.put("notLoaded", "true");
								}
							} else {
								findSubObjects(null, classNameSet, jsonObjects, parentPath, child, levels - 1);
							}
						}
					}
				}

			} else {
				// No path to obj: expand the root alone, as on a plain first load.
				findSubObjects(null, classNameSet, jsonObjects, rootId, root, levels);
			}
		}
	}

	private void findSubObjects(String[] relationClassNames,
			Set classNameSet,
			JSONArray jsonObjects,
			String grandParentId, 
			GlobalObjectClientBean parent, 
			long level) throws Exception {
		Collection children = findChildrenSorted(relationClassNames, classNameSet, parent);

		// Children get treeParentId "<grandParentId>_<parentId>"; the same string is passed down
		// as the next grandParentId.
		String parentPath = grandParentId + "_" + parent.getId();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			GlobalObjectClientBean child = (GlobalObjectClientBean) iter.next();

			JSONObject jsonObject = getJSONObject(parentPath, parent.getId(), child);
			jsonObjects.add(jsonObject);

			if (level <= 0) {
				// With relations any child may have further children, so every child is marked.
				// With folder items only folders are marked.
				if (relationClassNames == null && !child.getClassName().equalsIgnoreCase("FolderObject")) {
					continue;
				}
				jsonObject.put("notLoaded", "true");
			} else {
				findSubObjects(relationClassNames, classNameSet, jsonObjects, parentPath, child, level - 1);
			}
		}
	}

	/**
	 * TreeMap keyed by sortKey puts folders first, then sorts by lower-cased name. Two children
	 * with the same kind and name are told apart by their id, so both are kept.
	 */
	private Collection findChildrenSorted(String[] relationClassNames, Set classNameSet, GlobalObjectClientBean obj)
			throws Exception {
		Map childrenMap = new TreeMap();
		if (relationClassNames == null) {
			if(obj instanceof FolderObjectClientBean) {
				// Objects that are not folders have no items and yield an empty collection.
				GlobalObjectClientBean[] children = ((FolderObjectClientBean)obj).getItems();
				if (children != null) {
					for (int i = 0; i < children.length; i++) {
						if(classNameSet.contains(children[i].getClassName().toLowerCase())) {
							childrenMap.put(sortKey(children[i]), children[i]);
						}
					}
				}
			}
		} else {
			Set childrenSet = new HashSet();
			for (int i = 0; i < relationClassNames.length; i++) {
				GlobalObjectClientBean[] children = obj.getRightwardRelationObjects(relationClassNames[i]);
				if (children != null) {
					for (int j = 0; j < children.length; j++) {
						if(classNameSet.contains(children[j].getClassName().toLowerCase())
								&& !childrenSet.contains(children[j].getId())) {
							childrenSet.add(children[j].getId());
							childrenMap.put(sortKey(children[j]), children[j]);
						}
					}
				}
			}
		}
		return childrenMap.values();
	}

	private JSONObject getJSONObject(String parentPath, Long parentId, GlobalObjectClientBean obj) throws Exception {
		JSONObject jsonObject = new JSONObject();
		String objectId = "" + obj.getId();
		// treeId extends the parent path by this object's id, e.g. "-1_10" plus 42 gives
		// "-1_10_42".
		jsonObject.put("treeId", parentPath + "_" + objectId);
		jsonObject.put("treeParentId", parentPath);

		String extAtt = actionForm.getOptionalAttribute();
		if(extAtt == null) {
			jsonObject.put("name", obj.getName());
		} else if(extAtt.startsWith("~")) {
			String extAttribute = obj.getExtendedAttribute(extAtt.substring(1)).getString();
			jsonObject.put("name", extAttribute);
		} else {
			jsonObject.put("name", obj.getName());			
		}
		jsonObject.put("objectId", objectId);
		jsonObject.put("parentId", parentId);
		jsonObject.put("className", obj.getClassName());
		return jsonObject;
	}

	/**
	 * Returns null for null or blank input. "a, b" gives {"a","b"}, and "a,,b" keeps an empty
	 * middle entry.
	 */
	private String[] splitTrim(String toSplit) {
		if (toSplit != null && toSplit.trim().length() > 0) {
			String[] result = toSplit.split(",");
			for (int i = 0; i < result.length; i++) {
				result[i] = result[i].trim();
			}
			return result;
		}
		return null;
	}

	/**
	 * Prefix "0" for folders and "1" for others, so "0zeta" sorts before "1alpha".
	 */
	private String sortKey(GlobalObjectClientBean obj) throws Exception {
		int order = 0;
		if (obj.getClassName().equalsIgnoreCase("FolderObject")) {
			order = 0;
		} else {
			order = 1;
		}
		return order + obj.getName().toLowerCase() + "\u0000" + obj.getId();
	}

}
