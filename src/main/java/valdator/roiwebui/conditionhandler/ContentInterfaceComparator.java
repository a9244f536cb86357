/*
 * Condition check that holds only when the object implements ContentInterface; folder, parameters
 * and request are ignored, and a null object fails because instanceof is false for null.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class ContentInterfaceComparator implements ComparatorInterface {

	public ContentInterfaceComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		if (go instanceof ContentInterface) {
			isValid = true;
		}
		return isValid;
	}
}
