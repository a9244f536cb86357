/*
 * Runs an address book search for a Struts request. After the session check it passes the form's
 * query to MailAddressBookSearchHelper and sorts the returned items by their list address text,
 * ignoring case. It then puts the items back on the form and forwards to "showResult". Any
 * exception is printed to standard error and produces a null forward.
 */
package valdator.roiwebui.editmasks.mailaddressbook.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.mailaddressbook.actionforms.MailAddressBookSearchActionForm;
import valdator.roiwebui.editmasks.mailaddressbook.beans.MailAddressBookSearchItem;
import valdator.roiwebui.editmasks.mailaddressbook.common.MailAddressBookSearchHelper;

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

public class MailAddressBookSearchAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // When the session check returns a forward, that forward is returned unchanged and no
            // search runs.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward == null) {
                SessionController sessionController = login.getSessionController();
                MailAddressBookSearchActionForm actionForm = (MailAddressBookSearchActionForm) form;

                String query = actionForm.getQuery();
                ArrayList resultList = new ArrayList();

                // The helper appends its items to this list and returns the same list, so this
                // empty list becomes the result.
                MailAddressBookSearchHelper searchHelper = new MailAddressBookSearchHelper(resultList, sessionController);
                resultList = searchHelper.performSearch(query);
                // The sort is skipped for a null or empty result, and the form still receives that
                // value.
                if (resultList != null) {
                    if (resultList.size() > 0) {
                        ResultSortComparator comp = new ResultSortComparator();
                        Collections.sort(resultList, comp);
                    }
                }

                actionForm.setResult(resultList);
                actionForward = mapping.findForward("showResult");
            }
            return actionForward;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            return null;
        }

    }

    /**
     * Orders items by getListAddressStr after upper-casing both sides, so "doe, jo" and "Doe, Jo"
     * compare equal and "Adams" sorts before "doe".
     */
    private class ResultSortComparator implements Comparator {

        public ResultSortComparator() {
        }

        public int compare(Object o1, Object o2) {

            int iRet = 0;
            try {
                MailAddressBookSearchItem si1 = (MailAddressBookSearchItem) o1;
                MailAddressBookSearchItem si2 = (MailAddressBookSearchItem) o2;
                // If a cast or a getter fails, for example on a null list address, the error is
                // printed and 0 is returned, so the pair is treated as equal.
                iRet = si1.getListAddressStr().toUpperCase().compareTo(si2.getListAddressStr().toUpperCase());
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }
            return iRet;
        }

    }

}
