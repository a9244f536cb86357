/*
 * Condition check that holds when a non-null object has change history.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.ChangeHistoryRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class HistoryObjectsAvailableComparator implements ComparatorInterface {

	public HistoryObjectsAvailableComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		if (go != null) {
			// History means rightward relations of the change-history relation class; a null or
			// empty array counts as no history.
			GlobalObjectClientBean[] historyObjects = go.getRightwardRelationObjects(ChangeHistoryRelationObjectClientBean.CLASS_NAME);
			if (historyObjects != null && historyObjects.length > 0) {
				isValid = true;
			}
			
		}
		return isValid;
	}
}
