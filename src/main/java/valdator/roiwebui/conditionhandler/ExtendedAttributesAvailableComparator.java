/*
 * Condition check that holds when a non-null object has at least one extended attribute.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class ExtendedAttributesAvailableComparator implements ComparatorInterface {

	public ExtendedAttributesAvailableComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		if (go != null) {
			// The full extended-attribute table is read; a null or empty table counts as none, and
			// so does a null object.
			Hashtable extendedAttributes = go.getAllExtendedAttributesAll();
			if (extendedAttributes != null && extendedAttributes.size() > 0) {
				isValid = true;
			}
			
		}
		return isValid;
	}
}
