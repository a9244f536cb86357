package valdator.roi.metadb.common;

import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.AssociatedGroupOfDirectoryObject;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.beans.MetaDbPropertyBean;
import valdator.roi.metadb.beans.MetaDbPropertyBundleBean;
import valdator.roi.metadb.beans.MetaDbPropertyEntryBean;
import valdator.roi.metadb.cache.tree.Entry;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Works on the MetaDb objects below /valdator/ngos/MetaDb: finds bundles and entries by key
 * (names without case; groups are transparent, their items belong to the bundle), creates bundle
 * paths, and creates or changes entries by data type (1 string, 64 string array, 4096 content,
 * 8192 encrypted).
 */
public class MetaDbUtils {

	public static final String METADB_BASE_PATH = "/valdator/ngos/MetaDb";

	private SessionController sessionController;

	/** the id of the deepest bundle the last findByPath reached */
	private String lastFoundId = null;

	public MetaDbUtils(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public FolderObjectClientBean getMetaDbBasePath() throws Exception {
		return (FolderObjectClientBean) sessionController.findGlobalObjectByPath(METADB_BASE_PATH);
	}

	public String getLastFoundId() {
		return lastFoundId;
	}

	// ---------------------------------------------------------------------------------------------
	// finding
	// ---------------------------------------------------------------------------------------------

	/** the items of a bundle, the items of its groups in place of the groups */
	private List<GlobalObjectClientBean> getBundleItems(FolderObjectClientBean bundle) throws Exception {
		List<GlobalObjectClientBean> result = new ArrayList<GlobalObjectClientBean>();
		GlobalObjectClientBean[] items = bundle.getItems();
		if (items != null) {
			for (GlobalObjectClientBean item : items) {
				if (item instanceof MetaDbPropertyGroupObjectClientBean) {
					result.addAll(getBundleItems((FolderObjectClientBean) item));
				} else {
					result.add(item);
				}
			}
		}
		return result;
	}

	private GlobalObjectClientBean findObject(String key) throws Exception {
		GlobalObjectClientBean current = getMetaDbBasePath();
		lastFoundId = "" + current.getId();
		StringTokenizer st = new StringTokenizer(key, "/");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (!(current instanceof FolderObjectClientBean)) {
				return null;
			}
			GlobalObjectClientBean next = null;
			for (GlobalObjectClientBean item : getBundleItems((FolderObjectClientBean) current)) {
				if (item.getName().equalsIgnoreCase(name)) {
					next = item;
					break;
				}
			}
			if (next == null) {
				return null;
			}
			current = next;
			if (current instanceof FolderObjectClientBean) {
				lastFoundId = "" + current.getId();
			}
		}
		return current;
	}

	private MetaDbPropertyBean toBean(GlobalObjectClientBean obj) throws Exception {
		MetaDbPropertyBean bean;
		if (obj instanceof MetaDbPropertyEntryObjectClientBean) {
			MetaDbPropertyEntryBean entry = new MetaDbPropertyEntryBean();
			entry.setEntryDataType(((MetaDbPropertyEntryObjectClientBean) obj).getEntryDataType());
			entry.setValue(Entry.getValue(obj));
			bean = entry;
		} else if (obj instanceof MetaDbPropertyBundleObjectClientBean) {
			bean = new MetaDbPropertyBundleBean();
		} else {
			bean = new MetaDbPropertyBean();
			bean.setIsFolder(obj.getIsFolder());
		}
		bean.setId(obj.getId());
		bean.setName(obj.getName());
		return bean;
	}

	public MetaDbPropertyBean findByPath(String key) throws Exception {
		return findByPath(key, false);
	}

	/**
	 * The bundle or entry at the key (relative to the MetaDb root), null when there is none. The
	 * objects are read from the repository (notCached or not).
	 */
	public MetaDbPropertyBean findByPath(String key, boolean notCached) throws Exception {
		GlobalObjectClientBean obj = findObject(key);
		return (obj == null) ? null : toBean(obj);
	}

	public MetaDbPropertyBean[] getItems(String key, MetaDbPropertyBundleBean bundle) throws Exception {
		return getItems(key, bundle, false);
	}

	/** the bundles and entries of the bundle, null without a bundle */
	public MetaDbPropertyBean[] getItems(String key, MetaDbPropertyBundleBean bundle, boolean notCached)
			throws Exception {
		if (bundle == null) {
			return null;
		}
		FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(bundle.getId());
		List<GlobalObjectClientBean> items = getBundleItems(folder);
		MetaDbPropertyBean[] result = new MetaDbPropertyBean[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = toBean(items.get(i));
		}
		return result;
	}

	/**
	 * The values of the entry with the keywords replaced (as MetaDb hands them out); an encrypted
	 * value stays as it is.
	 */
	public String[] replaceStringValue(MetaDbPropertyEntryBean entry, long entryDataType) {
		String[] values = entry.getValue();
		if (values == null || entryDataType == MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ENCRYPTED) {
			return values;
		}
		values = values.clone();
		new MetaDbEntryUtils(sessionController).replaceBasicKeywords(values);
		replaceAdvanced(values);
		return values;
	}

	/**
	 * Replaces ${name} by the system property name (e.g. ${jboss.server.home.dir}), in place;
	 * names without a system property stay.
	 */
	public static void replaceAdvanced(String[] values) {
		if (values == null) {
			return;
		}
		for (int i = 0; i < values.length; i++) {
			String v = values[i];
			if (v == null) {
				continue;
			}
			int start = v.indexOf("${");
			while (start >= 0) {
				int end = v.indexOf('}', start);
				if (end < 0) {
					break;
				}
				String property = System.getProperty(v.substring(start + 2, end));
				if (property != null) {
					v = v.substring(0, start) + property + v.substring(end + 1);
					start = v.indexOf("${", start + property.length());
				} else {
					start = v.indexOf("${", end);
				}
			}
			values[i] = v;
		}
	}

	/**
	 * Throws when the bundle (with its groups) already holds an object of the item's name.
	 */
	public void hasDuplicatEntry(GlobalObjectClientBean bundle, GlobalObjectClientBean item) throws Exception {
		FolderObjectClientBean top = (FolderObjectClientBean) bundle;
		// an item added to a group belongs to the bundle above the group
		while (top instanceof MetaDbPropertyGroupObjectClientBean && top.getParents() != null) {
			top = top.getParents()[0];
		}
		for (GlobalObjectClientBean existing : getBundleItems(top)) {
			if (existing.getName().equalsIgnoreCase(item.getName())
					&& existing.getId().longValue() != item.getId().longValue()) {
				ExceptionUtils.handleException("MetaDb entry exists: " + item.getName(),
						"valdator.roi.remote.exception.ObjectExists", 10);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// creating and changing
	// ---------------------------------------------------------------------------------------------

	/**
	 * Makes the path below the MetaDb root: each name an object of its class (a bundle or group),
	 * created where it is missing; the last one.
	 */
	public GlobalObjectClientBean createMetaDbPath(String[] names, String[] classNames) throws Exception {
		FolderObjectClientBean current = getMetaDbBasePath();
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null || names[i].length() == 0) {
				continue;
			}
			GlobalObjectClientBean next = current.getItem(names[i]);
			if (next == null) {
				GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) sessionController
						.getEmptyClassObject(classNames[i]).getNewDefinition(sessionController);
				def.setName(names[i]);
				def.setAddToFolderOption(current);
				next = sessionController.createGlobalObject(def);
			}
			current = (FolderObjectClientBean) next;
		}
		return current;
	}

	private void setValue(MetaDbPropertyEntryObjectSessionFacade facade, long entryDataType, Object data)
			throws Exception {
		if (entryDataType == MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ENCRYPTED) {
			facade.setEncryptedValue((String) data);
			return;
		}
		if (entryDataType == MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_STRINGARRAY) {
			facade.setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGARRAYVALUE_ATTRIBUTE, data);
		} else if (entryDataType == MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_CONTENT) {
			facade.setContentStream(StringConverterUtils.toStream((String) data));
		} else {
			facade.setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE,
					(data == null) ? null : data.toString());
		}
		facade.setAttribute(MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ATTRIBUTE, new Long(entryDataType));
	}

	public MetaDbPropertyEntryObjectClientBean createMetaDbPropertyEntryObjectClientBean(
			MetaDbPropertyBundleObjectClientBean bundle, String name, long entryDataType, Object data) throws Exception {
		return createMetaDbPropertyEntryObjectClientBean(bundle, null, name, entryDataType, data, true);
	}

	/**
	 * Creates the entry in the bundle (in its group, when one is given) with the value of the data
	 * type; withTransaction: in a transaction of its own.
	 */
	public MetaDbPropertyEntryObjectClientBean createMetaDbPropertyEntryObjectClientBean(
			MetaDbPropertyBundleObjectClientBean bundle, FolderObjectClientBean group, String name, long entryDataType,
			Object data, boolean withTransaction) throws Exception {
		MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
		facade.setWithTransaction(withTransaction);
		facade.setDestinationFolder((group != null) ? group : bundle);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		setValue(facade, entryDataType, data);
		return (MetaDbPropertyEntryObjectClientBean) facade.create();
	}

	public MetaDbPropertyEntryObjectClientBean updateMetaDbPropertyEntryObjectClientBean(
			MetaDbPropertyBundleObjectClientBean bundle, String name, long entryDataType, Object data) throws Exception {
		return updateMetaDbPropertyEntryObjectClientBean(bundle, null, name, entryDataType, data, true);
	}

	public MetaDbPropertyEntryObjectClientBean updateMetaDbPropertyEntryObjectClientBean(
			MetaDbPropertyBundleObjectClientBean bundle, String name, long entryDataType, Object data,
			boolean withTransaction) throws Exception {
		return updateMetaDbPropertyEntryObjectClientBean(bundle, null, name, entryDataType, data, withTransaction);
	}

	/**
	 * Sets the value of the entry (the given one, else the entry of the name in the bundle); an
	 * entry that does not exist is created.
	 */
	public MetaDbPropertyEntryObjectClientBean updateMetaDbPropertyEntryObjectClientBean(
			MetaDbPropertyBundleObjectClientBean bundle, MetaDbPropertyEntryObjectClientBean entry, String name,
			long entryDataType, Object data, boolean withTransaction) throws Exception {
		if (entry == null) {
			for (GlobalObjectClientBean item : getBundleItems(bundle)) {
				if (item instanceof MetaDbPropertyEntryObjectClientBean && item.getName().equalsIgnoreCase(name)) {
					entry = (MetaDbPropertyEntryObjectClientBean) item;
					break;
				}
			}
		}
		if (entry == null) {
			return createMetaDbPropertyEntryObjectClientBean(bundle, null, name, entryDataType, data, withTransaction);
		}
		MetaDbPropertyEntryObjectSessionFacade facade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
		facade.setWithTransaction(withTransaction);
		facade.setGlobalObject(entry);
		setValue(facade, entryDataType, data);
		return (MetaDbPropertyEntryObjectClientBean) facade.update();
	}

	/**
	 * Sets the entry of the name in the bundle at the key (created with its path when missing).
	 */
	public MetaDbPropertyEntryObjectClientBean setMetaDbEntry(String bundleKey, String name, long entryDataType,
			Object value) throws Exception {
		GlobalObjectClientBean bundle = findObject(bundleKey);
		if (!(bundle instanceof MetaDbPropertyBundleObjectClientBean)) {
			String[] names = bundleKey.split("/");
			String[] classNames = new String[names.length];
			java.util.Arrays.fill(classNames, MetaDbPropertyBundleObjectClientBean.CLASS_NAME);
			bundle = createMetaDbPath(names, classNames);
		}
		return updateMetaDbPropertyEntryObjectClientBean((MetaDbPropertyBundleObjectClientBean) bundle, null, name,
				entryDataType, value, true);
	}

	/**
	 * Stores the parameters as the string arrays key/ParameterNames and key/ParameterValues (as
	 * MetaDb.getParameterHash reads them).
	 */
	public void setParameterHash(Hashtable parameters, String key) throws Exception {
		String[] names = new String[parameters.size()];
		String[] values = new String[parameters.size()];
		int i = 0;
		for (Enumeration e = parameters.keys(); e.hasMoreElements(); i++) {
			names[i] = (String) e.nextElement();
			values[i] = (String) parameters.get(names[i]);
		}
		setMetaDbEntry(key, "ParameterNames", MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_STRINGARRAY, names);
		setMetaDbEntry(key, "ParameterValues", MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_STRINGARRAY, values);
	}

	// ---------------------------------------------------------------------------------------------
	// functions
	// ---------------------------------------------------------------------------------------------

	/** the groups of the user logged in, all levels, each once */
	public AssociatedGroupOfDirectoryObject[] getAllGroupsOfActualUser() throws Exception {
		return sessionController.getAssociatedGroupOfDirectoryObject(sessionController.getLoginUser(), 0, true);
	}

	/**
	 * The keys of the drive locations of the user logged in for a machine: the bundles below
	 * MAIN_USER_MANAGEMENT/<user>/DriveLocations/<machine id>, each with MountTo and StartPath.
	 */
	public Vector getAllDriveLocations(String machineUniqueId) throws Exception {
		Vector result = new Vector();
		String key = "MAIN_USER_MANAGEMENT/" + sessionController.getLoginUser().getName() + "/DriveLocations/"
				+ machineUniqueId;
		GlobalObjectClientBean machine = findObject(key);
		if (machine instanceof FolderObjectClientBean) {
			for (GlobalObjectClientBean item : getBundleItems((FolderObjectClientBean) machine)) {
				if (item instanceof MetaDbPropertyBundleObjectClientBean) {
					result.add(key + "/" + item.getName());
				}
			}
		}
		return result;
	}

	/**
	 * The objects the path entries name: an absolute path, an id, or a path relative to the given
	 * object ("." the object, ".." its (first) parent). ignoreMissing: entries naming nothing are
	 * left out (else they throw). Keywords ${name} in the entries are replaced by the values of
	 * replacements (when given); className: only objects of that class.
	 */
	public List<GlobalObjectClientBean> getObjectsFromPathEntries(String[] pathEntries, boolean ignoreMissing,
			GlobalObjectClientBean relativeTo, Hashtable replacements, String className) throws Exception {
		List<GlobalObjectClientBean> result = new ArrayList<GlobalObjectClientBean>();
		for (String entry : pathEntries) {
			if (replacements != null) {
				for (Enumeration e = replacements.keys(); e.hasMoreElements();) {
					String k = (String) e.nextElement();
					entry = entry.replace("${" + k + "}", (String) replacements.get(k));
				}
			}
			GlobalObjectClientBean obj = null;
			try {
				if (entry.startsWith("/") || relativeTo == null) {
					obj = sessionController.findGlobalObjectByPathOrId(entry);
				} else {
					obj = relativeTo;
					StringTokenizer st = new StringTokenizer(entry, "/");
					while (obj != null && st.hasMoreTokens()) {
						String part = st.nextToken();
						if (part.equals("..")) {
							FolderObjectClientBean[] parents = obj.getParents();
							obj = (parents == null || parents.length == 0) ? null : parents[0];
						} else if (!part.equals(".")) {
							obj = (obj instanceof FolderObjectClientBean) ? ((FolderObjectClientBean) obj).getItem(part)
									: null;
						}
					}
				}
			} catch (Exception e) {
				obj = null;
			}
			if (obj == null) {
				if (!ignoreMissing) {
					ExceptionUtils.handleException("Object not found: " + entry, "valdator.roi.remote.exception.ObjectNotFound",
							1);
				}
				continue;
			}
			if (className == null || className.equalsIgnoreCase(obj.getClassName())) {
				result.add(obj);
			}
		}
		return result;
	}
}
