/*
 * Condition check that asks only StartWorkflowInterface.hasWorkflow(); the object, folder,
 * condition and request are never consulted, so every object gets the same answer.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.common.StartWorkflowInterface;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class HasWorkflowComparator implements ComparatorInterface {

	public HasWorkflowComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		isValid = StartWorkflowInterface.hasWorkflow();
		return isValid;
	}
}
