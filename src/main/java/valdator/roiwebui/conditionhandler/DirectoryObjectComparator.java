/*
 * Condition check that holds only when the object is a DirectoryObjectClientBean; the folder,
 * parameters and request are ignored, and a null object fails because instanceof is false for
 * null.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class DirectoryObjectComparator implements ComparatorInterface {

	public DirectoryObjectComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		if (go instanceof DirectoryObjectClientBean) {
			isValid = true;
		}
		return isValid;
	}
}
