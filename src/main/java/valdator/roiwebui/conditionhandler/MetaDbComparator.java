/*
 * Condition check that compares the first value stored under the MetaDbKey parameter with the
 * MetaDbValue parameter, ignoring case.
 */
package valdator.roiwebui.conditionhandler;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class MetaDbComparator implements ComparatorInterface {

	public MetaDbComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
	  String metaDbKey = (String) cb.getParameterBean().getParameter("MetaDbKey");
	  String metaDbValue = (String) cb.getParameterBean().getParameter("MetaDbValue");
	  // The metadb comes from the folder's session controller, so the folder must not be null.
	  MetaDb metaDb = folder.getSessionController().getMetaDbInstance();
	  try {
		  // Any failure here, such as a missing key, an empty result or a null value, is swallowed
		  // and leaves the check false.
		  String value = metaDb.getSimplePropertyValue(metaDbKey)[0];
		  if (value.equalsIgnoreCase(metaDbValue) == true) {
	  		isValid = true;
		  }
	  } catch (Exception ex) {
	  }
		return isValid;
	}
}
