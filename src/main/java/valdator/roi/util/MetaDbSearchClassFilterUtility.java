package valdator.roi.util;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;

/**
 * Reads the classes a search is restricted to from the MetaDb: every entry below the bundle at
 * the path holds a class name as its (first) value.
 */
public class MetaDbSearchClassFilterUtility {

	private SessionController sessionController;

	public MetaDbSearchClassFilterUtility(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	/**
	 * the classes of the bundle (classes that do not exist are left out); empty when there is no
	 * such bundle.
	 */
	public ArrayList<MetaDbSearchClassFilterBean> getMetaDbSearchClassFilters(String metaDbPath) throws Exception {
		ArrayList<MetaDbSearchClassFilterBean> result = new ArrayList<MetaDbSearchClassFilterBean>();
		MetaDb metaDb = sessionController.getMetaDbInstance();
		String[] entries = null;
		try {
			entries = metaDb.listSimplePropertyEntry(metaDbPath);
		} catch (Exception e) {
			return result;
		}
		if (entries == null) {
			return result;
		}
		for (String entry : entries) {
			String[] values = metaDb.getSimplePropertyValue(metaDbPath + "/" + entry);
			if (values == null || values.length == 0 || values[0] == null) {
				continue;
			}
			ClassObjectClientBean co = sessionController.getClassObject(values[0].trim());
			if (co != null) {
				result.add(new MetaDbSearchClassFilterBean(values[0].trim(), co.getId()));
			}
		}
		return result;
	}
}
