/*
 * Searches access control lists by name for the logged-in session and gives the result view a list
 * sorted by name. execute first checks for a session timeout, then runs performAclSearch twice,
 * once for the custom ACL class and once for the system ACL class, and both calls append to one
 * shared list. The list is sorted by ResultSortComparator before it is stored on the form. Any
 * exception is printed and null is returned as the forward.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SystemAclObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.AclSearchActionForm;
import valdator.roiwebui.actionforms.AclSearchItem;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AclSearchAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			ActionForward af = null;
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward means the session has timed out, so it is returned as is and no
			// search runs.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {
				SessionController sessionController = login.getSessionController();
				AclSearchActionForm actionForm = (AclSearchActionForm) form;
				ArrayList result = new ArrayList();
				performAclSearch(sessionController,
						CustomAclObjectClientBean.CLASS_NAME, result,
						actionForm.getQuery());
				performAclSearch(sessionController,
						SystemAclObjectClientBean.CLASS_NAME, result,
						actionForm.getQuery());

				if (result != null && result.size() > 0) {
					Comparator comp = new ResultSortComparator();
					Collections.sort(result, comp);
				}

				actionForm.setResult(result);

				actionForward = mapping.findForward("showResult");
			}
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}

	/**
	 * Looks up objects of the given class whose name attribute matches the query, and appends one
	 * id and name item to result for each object kept. A system ACL is kept even when it is marked
	 * deleted; for other classes the deleted flag decides.
	 */
	private void performAclSearch(SessionController sessionController,
			String className, ArrayList result, String query) throws Exception {
		ClassObjectClientBean classObject = sessionController.getClassObject(className);
		SuperObjectClientBean[] acls = sessionController.getSuperObjectByAttribute(
				sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, query, true,
				classObject);
		// A null array means there were no matches, and nothing is added.
		if (acls != null) {
			int len = acls.length;
			for (int i = 0; i < len; i++) {
				GlobalObjectClientBean clientBean = (GlobalObjectClientBean) acls[i];
				// do not use the deleted acl
				if (clientBean instanceof SystemAclObjectClientBean || !clientBean.isDeleted()) {
					AclSearchItem searchItem = new AclSearchItem();
					searchItem.setId(clientBean.getId());

					String name = clientBean.getName();
					searchItem.setName(name);

					result.add(searchItem);
				}
			}
		}
	}

	private class ResultSortComparator implements Comparator {
		public ResultSortComparator() {
		}

		/**
		 * Compares upper-cased names, so "alpha" and "Alpha" compare as 0. If a cast or a null
		 * name throws, the error is printed and 0 is returned, so the pair counts as equal.
		 */
		public int compare(Object o1, Object o2) {
			int iRet = 0;

			try {
				AclSearchItem si1 = (AclSearchItem) o1;
				AclSearchItem si2 = (AclSearchItem) o2;

				iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}

			return iRet;
		}
	}
}
