/*
 * Runs the mail address book search for a Struts request. Once the session timeout check passes,
 * it reads the query from the form and lets D4wAddressMailAddressBookSearchHelper search. The hits
 * are sorted without regard to letter case by their list address string and stored in the form,
 * then the action forwards to "showResult". Any exception is printed, and the forward built so far
 * is returned: null, unless the timeout check supplied one.
 */
package valdator.desk4web.address.editmasks.d4waddressmailaddressbook.actions;

import valdator.desk4web.address.editmasks.d4waddressmailaddressbook.actionforms.D4wAddressMailAddressBookSearchActionForm;
import valdator.desk4web.address.editmasks.d4waddressmailaddressbook.common.D4wAddressMailAddressBookSearchHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.mailaddressbook.beans.MailAddressBookSearchItem;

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

public class D4wAddressMailAddressBookSearchAction extends Action {
	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
			
		ActionForward actionForward = null;
		try {
			//Den Login-Controller kriegen
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward here means the session has timed out; it is returned unchanged
			// and no search runs.
			actionForward = login.checkSessionTimeOut(mapping);
			if (actionForward == null) {	//alles ok (noch nicht time-out)
				//Gibt's den EJB-Login?
				SessionController sessionController = login.getSessionController();

				D4wAddressMailAddressBookSearchActionForm actionForm = 
					(D4wAddressMailAddressBookSearchActionForm)form;
				String query = actionForm.getQuery();

				ArrayList resultList = new ArrayList();
				D4wAddressMailAddressBookSearchHelper searchHelper = new D4wAddressMailAddressBookSearchHelper(resultList,sessionController, request);
				// The list handed to the helper's constructor is replaced by the one performSearch
				// returns, and setResult receives that list, which may be null.
				resultList = searchHelper.performSearch(query);
				if (resultList != null && resultList.size() > 0) {
					ResultSortComparator comp = new ResultSortComparator();
					Collections.sort(resultList,comp);
				}

				actionForm.setResult(resultList);


				actionForward = mapping.findForward("showResult");
			}//if
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return actionForward;
	}

	/**
	 * Standart-Comparator-Klasse
	 */
	private class ResultSortComparator implements Comparator{
		public ResultSortComparator() {}
		@Override
		public int compare(Object o1, Object o2) {
			int iRet = 0;
			try {
				MailAddressBookSearchItem si1 = (MailAddressBookSearchItem)o1;
				MailAddressBookSearchItem si2 = (MailAddressBookSearchItem)o2;
				// Both strings are upper-cased, so "team" and "Team" compare equal.
				iRet=si1.getListAddressStr().toUpperCase().compareTo(si2.getListAddressStr().toUpperCase());
			} catch (Exception e) {
				e.printStackTrace(System.err);
			}
			return iRet;
		}	//compare()
	}	//ResultSortComparator
}
