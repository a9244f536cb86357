package valdator.roi.ejb.client.beans;

import valdator.roi.common.beans.FolderDeleteRelationObjectInfoBean;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.FolderObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roi.ejb.interfaces.remote.FolderObjectRemote;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;
import valdator.roi.util.annotations.ObjDocAttribute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A folder: holds its items through folder relations (LEFTOBJECT = folder, RIGHTOBJECT = item).
 * The items the session may read are fetched by the folder's session bean; filtering by folder
 * flag, sorting (setSortSpecification) and the paths are done here. Deleted items stay related to
 * the folder through folder delete relations until they are restored (reorgDeletedItems) or
 * removed for good.
 */
public class FolderObjectClientBean extends GlobalObjectClientBean implements Serializable, FolderObject {

	private static final long serialVersionUID = 1L;

	public static String CLASS_NAME = "FOLDEROBJECT";
	public static String AREANAME_ATTRIBUTE = "AREANAME";

	// qualification of a search condition (as SystemSessionRemote.getSuperObjectByAttributes)
	private static final int QUALIFICATION_EQUAL = 0;
	private static final int QUALIFICATION_LIKE = 8;

	private transient SortSpecification sortSpecification = null;

	@Override
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
		return new FolderObjectClientBeanDefinition(sessionController);
	}

	@ObjDocAttribute("the name of the area (region) of the folder")
	public String getAreaName() throws Exception {
		String areaName = getAttribute(AREANAME_ATTRIBUTE).getString();
		return (areaName == null || areaName.length() == 0) ? null : areaName;
	}

	/**
	 * the items of the following getItems calls are sorted so (null: unsorted).
	 */
	public void setSortSpecification(SortSpecification sortSpecification) {
		this.sortSpecification = sortSpecification;
	}

	// ---------------------------------------------------------------------------------------------
	// items
	// ---------------------------------------------------------------------------------------------

	private FolderObjectRemote getFolderRemote() {
		return (FolderObjectRemote) getRemoteReference();
	}

	/**
	 * all items the session may read; null when there are none.
	 */
	@ObjDocAttribute("all items of the folder")
	public GlobalObjectClientBean[] getItems() throws Exception {
		return getItems(false, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * the items whose name matches the pattern (SQL like, e.g. "%abc%", case insensitive).
	 */
	public GlobalObjectClientBean[] getItems(String namePattern) throws Exception {
		if (namePattern == null) {
			return getItems();
		}
		return getItems(false, null, new String[] { GlobalObjectClientBean.NAME_ATTRIBUTE }, new Object[] { namePattern },
				new int[] { QUALIFICATION_LIKE }, new boolean[] { true }, new int[] { 0 }, null, null, null);
	}

	/**
	 * the items of the classes (or their subclasses) that meet the conditions.
	 * 
	 * @param onlyFolders
	 *            true: only the items that are folders
	 * @param classNames
	 *            null: items of all classes
	 * @param attributeNames
	 *            conditions: attribute, value, qualification (0 equal, ...), ignore case and how the
	 *            condition is joined to the one before, as SessionController.getSuperObjectByAttributes
	 *            takes them; null: no conditions
	 * @param sortAttributes
	 *            sorting by these attributes (orders as in SortSpecification); null: the sort
	 *            specification of the folder
	 * @param maxItems
	 *            at most so many items (null: all)
	 */
	public GlobalObjectClientBean[] getItems(boolean onlyFolders, String[] classNames, String[] attributeNames, Object[] values,
			int[] qualifications, boolean[] ignoreCase, int[] clauses, String[] sortAttributes, int[] sortOrders, Integer maxItems)
			throws Exception {
		// a sort specification by the attributes of classes takes the items of those classes (their tables hold the attributes)
		if (classNames == null && sortAttributes == null && sortSpecification != null && sortSpecification.getClassNames() != null
				&& !Arrays.asList(sortSpecification.getClassNames()).contains(null)) {
			classNames = sortSpecification.getClassNames();
		}
		GlobalObjectClientBean[] items = getFolderRemote().getItems(sessionController, this, classNames, attributeNames, values,
				qualifications, ignoreCase, clauses);
		if (items == null || items.length == 0) {
			return null;
		}
		List<GlobalObjectClientBean> list = new ArrayList<GlobalObjectClientBean>();
		for (GlobalObjectClientBean item : items) {
			if (item != null && (!onlyFolders || item.getIsFolder())) {
				list.add(item);
			}
		}
		if (sortAttributes != null && sortOrders != null) {
			sort(list, new SortSpecification(null, sortAttributes, sortOrders));
		} else if (sortSpecification != null) {
			sort(list, sortSpecification);
		}
		if (maxItems != null && list.size() > maxItems.intValue()) {
			list = list.subList(0, maxItems.intValue());
		}
		return list.isEmpty() ? null : list.toArray(new GlobalObjectClientBean[list.size()]);
	}

	/**
	 * the items that are folders.
	 */
	public GlobalObjectClientBean[] getItemsOnlyFolder() throws Exception {
		return getItems(true, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * the items that are no folders.
	 */
	public GlobalObjectClientBean[] getItemsNoFolder() throws Exception {
		GlobalObjectClientBean[] items = getItems();
		if (items == null) {
			return null;
		}
		List<GlobalObjectClientBean> list = new ArrayList<GlobalObjectClientBean>();
		for (GlobalObjectClientBean item : items) {
			if (!item.getIsFolder()) {
				list.add(item);
			}
		}
		return list.isEmpty() ? null : list.toArray(new GlobalObjectClientBean[list.size()]);
	}

	/**
	 * the items of the given classes (and their subclasses); all items when no class is given.
	 */
	public GlobalObjectClientBean[] getItemsObjectsOnly(String[] classNames) throws Exception {
		if (classNames != null && classNames.length == 0) {
			classNames = null;
		}
		return getItems(false, classNames, null, null, null, null, null, null, null, null);
	}

	/**
	 * the items (FolderObject); an empty array when there are none.
	 */
	public GlobalObjectClientBean[] items() throws Exception {
		GlobalObjectClientBean[] items = getItems();
		return items == null ? new GlobalObjectClientBean[0] : items;
	}

	public boolean hasItemsNoFolder() throws Exception {
		return getItemsCountNoFolder() > 0;
	}

	@ObjDocAttribute("the number of items of the folder")
	public int getItemsCount() throws Exception {
		return count(getItems());
	}

	public int getItemsCount(String[] classNames, String[] attributeNames, Object[] values, int[] qualifications,
			boolean[] ignoreCase, int[] clauses) throws Exception {
		return count(getItems(false, classNames, attributeNames, values, qualifications, ignoreCase, clauses, null, null, null));
	}

	public int getItemsCountOnlyFolder() throws Exception {
		return count(getItemsOnlyFolder());
	}

	public int getItemsCountNoFolder() throws Exception {
		return count(getItemsNoFolder());
	}

	/**
	 * the number of items, also those the session may not read.
	 */
	public int getRealItemsCount() throws Exception {
		RelationObjectClientBean[] rel = getRightwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
		return count(rel);
	}

	private static int count(Object[] arr) {
		return arr == null ? 0 : arr.length;
	}

	/**
	 * the item with this name (case insensitive), null when there is none.
	 */
	public GlobalObjectClientBean getItem(String name) throws Exception {
		if (name == null) {
			return null;
		}
		return getFolderRemote().getItem(sessionController, this, name);
	}

	public boolean hasItem(String name) throws Exception {
		return getItem(name) != null;
	}

	// ---------------------------------------------------------------------------------------------
	// adding and removing
	// ---------------------------------------------------------------------------------------------

	/**
	 * puts the object into the folder; returns the folder relation.
	 */
	public RelationObjectClientBean add(GlobalObjectClientBean item) throws Exception {
		addItem(item);
		RelationObjectClientBean[] rel = getRelations(FolderRelationObjectClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, item);
		return rel == null || rel.length == 0 ? null : rel[0];
	}

	/**
	 * puts the object into the folder (FolderObject).
	 */
	public void add(BaseObject object) throws Exception {
		add((GlobalObjectClientBean) object);
	}

	/**
	 * takes the object out of the folder (same as removeItem).
	 */
	public void remove(BaseObject object) throws Exception {
		removeItem((GlobalObjectClientBean) object);
	}

	public void addItem(GlobalObjectClientBean item) throws Exception {
		addItem(item, null);
	}

	/**
	 * puts the object into the folder (it stays in its other folders); the definition carries the
	 * options for the callbacks of the folder's class.
	 */
	public void addItem(GlobalObjectClientBean item, GlobalObjectClientBeanDefinition def) throws Exception {
		if (def == null) {
			def = (GlobalObjectClientBeanDefinition) item.getNewDefinition(sessionController);
		}
		getFolderRemote().addItem(sessionController, this, item, def);
		item.invalidateAllAttributes();
		invalidateAllAttributes();
	}

	/**
	 * takes the object out of the folder (the object itself stays).
	 */
	public void removeItem(GlobalObjectClientBean item) throws Exception {
		removeItem(item, null);
	}

	public void removeItem(GlobalObjectClientBean item, GlobalObjectClientBeanDefinition def) throws Exception {
		if (def == null) {
			def = (GlobalObjectClientBeanDefinition) item.getNewDefinition(sessionController);
		}
		getFolderRemote().removeItem(sessionController, this, item, def);
		item.invalidateAllAttributes();
		invalidateAllAttributes();
	}

	public void removeItems(GlobalObjectClientBean[] items) throws Exception {
		if (items != null) {
			for (GlobalObjectClientBean item : items) {
				removeItem(item);
			}
		}
	}

	/**
	 * whether the session may take the object out of this folder: remove right on the folder, and
	 * the object does not forbid it (only admins when SYSTEMFLAG_ADMINREMOVEITEMONLY), as the web UI's
	 * clipboard reads these flags.
	 */
	public boolean canRemoveItem(SessionController sessionController, SuperObjectClientBean item) throws Exception {
		if (sessionController.isAdminEnabled()) {
			return true;
		}
		long flags = ((GlobalObjectClientBean) item).getSystemFlags();
		if ((flags & SYSTEMFLAG_NOTREMOVEITEM) != 0 || (flags & SYSTEMFLAG_ADMINREMOVEITEMONLY) != 0) {
			return false;
		}
		return getMayRemove();
	}

	/**
	 * throws when the object is this folder or one of the folders this folder is in (moving it
	 * here would make a cycle).
	 */
	public void checkCycle(GlobalObjectClientBean item) throws Exception {
		if (item.getId().equals(getId()) || insideFolder(item.getId(), true)) {
			ExceptionUtils.handleException("Cycle: " + item.getName() + " contains " + getName(),
					"valdator.roi.remote.exception.WeHasACycle", 105);
		}
	}

	/**
	 * the folder at the path below this folder ("a/b/c"), created where it is missing.
	 */
	public FolderObjectClientBean createPath(String path) throws Exception {
		FolderObjectClientBean folder = this;
		StringTokenizer st = new StringTokenizer(path, "/\\");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (name.length() == 0) {
				continue;
			}
			GlobalObjectClientBean item = folder.getItem(name);
			if (item == null) {
				GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) folder.getFolderObjectCreateDefinition(
						sessionController, null);
				def.setName(name);
				def.setAddToFolderOption(folder);
				item = sessionController.createGlobalObject(def);
			}
			if (!(item instanceof FolderObjectClientBean)) {
				ExceptionUtils.handleException("Not a folder: " + name, "valdator.roi.remote.exception.DestinationFolderNotFound", 103);
			}
			folder = (FolderObjectClientBean) item;
		}
		return folder;
	}

	/**
	 * the definition of a folder created in this folder.
	 */
	public SuperObjectClientBeanDefinition getFolderObjectCreateDefinition(SessionController sessionController,
			GlobalObjectSessionFacade sessionFacade) throws Exception {
		return new FolderObjectClientBeanDefinition(sessionController);
	}

	/**
	 * the definition of an object of the class created in this folder; null: the definition given.
	 */
	public SuperObjectClientBeanDefinition getCreateDefinition(SessionController sessionController, ClassObjectClientBean co,
			GlobalObjectClientBean gocb, GlobalObjectClientBeanDefinition def) throws Exception {
		return null;
	}

	/**
	 * the definition of the relation that puts an item into this folder.
	 */
	public SuperObjectClientBeanDefinition getFolderRelationObjectCreateDefinition(SessionController sessionController)
			throws Exception {
		return new FolderPathRelationObjectClientBeanDefinition(sessionController);
	}

	// ---------------------------------------------------------------------------------------------
	// deleted items (trash)
	// ---------------------------------------------------------------------------------------------

	private RelationObjectClientBean[] getDeleteRelations() throws Exception {
		return getRightwardRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME);
	}

	/**
	 * the deleted objects of this folder, of one deletion (delete id) or all (null).
	 */
	public GlobalObjectClientBean[] getDeletedItems(Long deleteId) throws Exception {
		return getDeletedItems(deleteId, null);
	}

	/**
	 * the deleted objects of this folder, of one deletion (delete id, null: all) whose name matches
	 * the pattern (SQL like, case insensitive; null: all).
	 */
	public GlobalObjectClientBean[] getDeletedItems(Long deleteId, String namePattern) throws Exception {
		RelationObjectClientBean[] rel = getDeleteRelations();
		if (rel == null) {
			return null;
		}
		String regex = namePattern == null ? null : likeToRegex(namePattern);
		List<GlobalObjectClientBean> list = new ArrayList<GlobalObjectClientBean>();
		for (RelationObjectClientBean r : rel) {
			FolderDeleteRelationObjectClientBean fdr = (FolderDeleteRelationObjectClientBean) r;
			if (deleteId != null && fdr.getDeleteId() != deleteId.longValue()) {
				continue;
			}
			GlobalObjectClientBean item = null;
			try {
				item = fdr.getRightObject();
			} catch (Exception e) {
				// no read access
			}
			if (item == null || list.contains(item)) {
				continue;
			}
			if (regex != null && !item.getName().toLowerCase().matches(regex)) {
				continue;
			}
			list.add(item);
		}
		return list.isEmpty() ? null : list.toArray(new GlobalObjectClientBean[list.size()]);
	}

	private static String likeToRegex(String like) {
		StringBuffer sb = new StringBuffer();
		for (char c : like.toLowerCase().toCharArray()) {
			if (c == '%') {
				sb.append(".*");
			} else if (c == '_') {
				sb.append('.');
			} else {
				sb.append(java.util.regex.Pattern.quote("" + c));
			}
		}
		return sb.toString();
	}

	/**
	 * the deleted objects of this folder with the id of their deletion.
	 */
	public FolderDeleteRelationObjectInfoBean[] getFolderDeleteRelationObjectInfoBean() throws Exception {
		return getFolderDeleteRelationObjectInfoBean(null);
	}

	/**
	 * as above, only the objects the user deleted (null: all).
	 */
	public FolderDeleteRelationObjectInfoBean[] getFolderDeleteRelationObjectInfoBean(DirectoryUserObjectClientBean user)
			throws Exception {
		RelationObjectClientBean[] rel = getDeleteRelations();
		if (rel == null) {
			return null;
		}
		List<FolderDeleteRelationObjectInfoBean> list = new ArrayList<FolderDeleteRelationObjectInfoBean>();
		for (RelationObjectClientBean r : rel) {
			FolderDeleteRelationObjectClientBean fdr = (FolderDeleteRelationObjectClientBean) r;
			GlobalObjectClientBean item = null;
			try {
				item = fdr.getRightObject();
			} catch (Exception e) {
				// no read access
			}
			if (item == null) {
				continue;
			}
			if (user != null && item.getAttribute(DELETOR_ATTRIBUTE).getLong() != user.getId().longValue()) {
				continue;
			}
			FolderDeleteRelationObjectInfoBean info = new FolderDeleteRelationObjectInfoBean();
			info.setGlobalObject(item);
			info.setDeleteId(fdr.getDeleteId());
			list.add(info);
		}
		return list.isEmpty() ? null : list.toArray(new FolderDeleteRelationObjectInfoBean[list.size()]);
	}

	/**
	 * keeps the object as deleted item of this folder (a folder delete relation with the session
	 * as delete id).
	 */
	public void addDeletedItem(GlobalObjectClientBean item) throws Exception {
		FolderDeleteRelationObjectClientBeanDefinition def = new FolderDeleteRelationObjectClientBeanDefinition(sessionController);
		def.setDeleteId(sessionController.getSessionId());
		addRelationship(item, def);
	}

	/**
	 * drops the object from the deleted items of this folder.
	 */
	public void removeDeletedItem(GlobalObjectClientBean item) throws Exception {
		RelationObjectClientBean[] rel = getRelations(FolderDeleteRelationObjectClientBean.CLASS_NAME,
				RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE, RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE, item);
		if (rel != null) {
			removeRelationship(rel);
		}
	}

	/**
	 * puts the deleted objects of the delete relations back into this folder (restore from the
	 * trash).
	 */
	public void reorgDeletedItems(FolderDeleteRelationObjectClientBean[] deleteRelations) throws Exception {
		if (deleteRelations == null || deleteRelations.length == 0) {
			return;
		}
		getFolderRemote().reorgDeletedItems(sessionController, this, deleteRelations);
		invalidateAllAttributes();
	}

	// ---------------------------------------------------------------------------------------------
	// sorting
	// ---------------------------------------------------------------------------------------------

	private void sort(List<GlobalObjectClientBean> list, final SortSpecification spec) {
		final String[] attrs = spec.getAttributes();
		final int[] orders = spec.getSortOrders();
		if (attrs == null || orders == null) {
			return;
		}
		final String[] classNames = spec.getClassNames();
		Comparator<GlobalObjectClientBean> comp = new Comparator<GlobalObjectClientBean>() {
			public int compare(GlobalObjectClientBean o1, GlobalObjectClientBean o2) {
				for (int i = 0; i < attrs.length && i < orders.length; i++) {
					int order = orders[i];
					boolean ignoreCase = order == SortSpecification.ASCENDING_IGNORECASE || order == SortSpecification.DESCENDING_IGNORECASE;
					boolean ascending = order == SortSpecification.ASCENDING || order == SortSpecification.ASCENDING_IGNORECASE;
					String className = classNames != null && i < classNames.length ? classNames[i] : null;
					Object v1 = sortValue(o1, className, attrs[i], ignoreCase);
					Object v2 = sortValue(o2, className, attrs[i], ignoreCase);
					int c;
					if (v1 == null) {
						c = v2 == null ? 0 : -1;
					} else if (v2 == null) {
						c = 1;
					} else {
						c = ((Comparable) v1).compareTo(v2);
					}
					if (c != 0) {
						return ascending ? c : -c;
					}
				}
				return 0;
			}
		};
		java.util.Collections.sort(list, comp);
	}

	/**
	 * the value of the attribute for sorting; null when the object is not of the class or has no
	 * value.
	 */
	private Object sortValue(GlobalObjectClientBean item, String className, String attr, boolean ignoreCase) {
		try {
			if (className != null) {
				List<String> instanceOf = item.getInstanceOf();
				boolean found = false;
				for (String name : instanceOf) {
					if (name.equalsIgnoreCase(className)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return null;
				}
			}
			Object v = item.getAttribute(attr).getObject();
			if (v instanceof String && ignoreCase) {
				v = ((String) v).toLowerCase();
			}
			if (v != null && !(v instanceof Comparable)) {
				v = v.toString();
			}
			return v;
		} catch (Exception e) {
			return null;
		}
	}
}
