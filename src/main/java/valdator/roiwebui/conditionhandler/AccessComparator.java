/*
 * Condition check that holds only when the AccessType parameter is write and the object has
 * effective write access; any other type or a null object fails.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class AccessComparator implements ComparatorInterface {

	public AccessComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		// AccessType must be present, since equals is called on it directly.
		String accessType = (String) cb.getParameterBean().getParameter("AccessType");
		if (accessType.equals("write") == true) {
			if (go != null) {
				// 2 = write access
				isValid = go.checkEffectiveAccess(2L);
			}
		}
		return isValid;
	}
}
