/*
 * Condition check that holds when the request's identifier helper reports the identifier named by
 * the ParameterAccessIdentifier parameter.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import javax.servlet.http.HttpServletRequest;

public class ParameterAccessIdentifierComparator implements ComparatorInterface {

	public ParameterAccessIdentifierComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		String pai = (String) cb.getParameterBean().getParameter("ParameterAccessIdentifier");
		// The helper is obtained from the current request, so the result depends on which
		// identifiers that request carries.
		ParameterAccessIdentifierHelper helper = ParameterAccessIdentifierHelper.getInstance(req);
		isValid = helper.getHasIdentifier(pai);
		return isValid;
	}
}
