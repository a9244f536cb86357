/*
 * Struts action that searches directory users whose name contains the query text and hands the
 * results, sorted by name, to the form for display. It first checks the session: a timed-out login
 * returns the timeout forward at once. Otherwise `performUserSearch` fills a list of id/name items
 * through the session controller. The list is sorted case-insensitively by `ResultSortComparator`,
 * stored on the form, and the "finish" forward is returned.
 */
package valdator.roiwebui.editmasks.wizard.chooseuser.actions;

import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.wizard.chooseuser.actionforms.UserSearchActionForm;
import valdator.roiwebui.editmasks.wizard.chooseuser.actionforms.UserSearchItem;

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

public class UserSearchAction extends Action {

	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		try {
			ActionForward af = null;
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward here means the session has timed out, and the search is skipped.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {
				SessionController sessionController = login.getSessionController();
				UserSearchActionForm actionForm = (UserSearchActionForm) form;
				ArrayList result = new ArrayList();
				this.performUserSearch(sessionController, DirectoryUserObjectClientBean.CLASS_NAME, result, actionForm
						.getQuery());
				// Sorting is done only for a non-empty list, but an empty list is still stored on
				// the form.
				if (result != null && result.size() > 0) {
					ResultSortComparator comp = new ResultSortComparator();
					Collections.sort(result, comp);
				}
				actionForm.setResult(result);
				actionForward = mapping.findForward("finish");
			}
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		// Reached only after an exception, so no forward is returned to the framework.
		return null;
	}

	private void performUserSearch(SessionController sessionController, String className, ArrayList result, String query)
			throws Exception {
		ClassObjectClientBean classObject = null;

		// Looks up the class object for the given class name so the attribute search is limited to
		// objects of that class.
		classObject = sessionController.getClassObject(className);
		SuperObjectClientBean[] user = sessionController.getSuperObjectByAttribute(sessionController,
				GlobalObjectClientBean.NAME_ATTRIBUTE, "%" + query + "%", true, classObject);

		if (user != null) {
			int len = user.length;
			for (int i = 0; i < len; i++) {
				// Each hit is cast to a global object bean to read its id and name, and a hit of
				// any other type throws out of this method.
				GlobalObjectClientBean clientBean = (GlobalObjectClientBean) user[i];

				UserSearchItem searchItem = new UserSearchItem();
				searchItem.setId(clientBean.getId());

				String name = clientBean.getName();
				searchItem.setName(name);
				result.add(searchItem);
			}
		}
		return;
	}

	/**
	 * Orders search items by name, ignoring case.
	 */
	private class ResultSortComparator implements Comparator {
		public ResultSortComparator() {}

		@Override
		public int compare(Object o1, Object o2) {
			int iRet = 0;
			try {
				UserSearchItem si1 = (UserSearchItem) o1;
				UserSearchItem si2 = (UserSearchItem) o2;
				// Both names are upper-cased before comparing, so "alice" and "Bob" sort as
				// "ALICE" < "BOB".
				iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
			} catch (Exception e) {
				// Any failure, such as a null name, is logged and the pair is treated as equal
				// (0).
				e.printStackTrace(System.err);
			}
			return iRet;
		}
	}

}
