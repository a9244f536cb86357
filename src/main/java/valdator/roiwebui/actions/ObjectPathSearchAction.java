/*
 * Runs an index search for the form's query, resolves each hit to its object, and returns a list
 * of id, display name and folder path sorted by name. The query can first be placed into a
 * search-option template. The session-timeout forward, when present, is returned instead; any
 * exception is printed and null returned.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.ObjectPathSearchActionForm;
import valdator.roiwebui.actionforms.ObjectPathSearchItem;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectPathSearchAction extends Action {

    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, ServletException {
        try {
            ActionForward af = null;
            final RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward == null) {
                final SessionController sessionController = login.getSessionController();
                final ObjectPathSearchActionForm actionForm = (ObjectPathSearchActionForm) form;

                String query = actionForm.getQuery();
                final String searchOption = actionForm.getSearchOption();
                // insert the query into the search option template
                if (searchOption != null && searchOption.length() > 0) {
                    // Every "$$QUERY$$" in the template is replaced by the query; quoteReplacement
                    // makes "$" and "\" in the query count literally. Example: template
                    // "name:$$QUERY$$*" with query "abc" gives "name:abc*".
                    query = searchOption.replaceAll("\\$\\$QUERY\\$\\$", Matcher.quoteReplacement(query));
                }

                // The limit of 15 and the false flag are passed to indexSearch as given.
                final Vector vResult = sessionController.indexSearch(query, 15, false);
                final ArrayList<ObjectPathSearchItem> result = new ArrayList<ObjectPathSearchItem>();
                if (vResult != null) {
                    final int len = vResult.size();
                    for (int i = 0; i < len; i++) {
                        // Each hit is read through its string form as a Long id; a non-numeric hit
                        // throws and ends the request with a null forward.
                        final GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(vResult
                                .elementAt(i).toString()));

                        final ObjectPathSearchItem searchItem = new ObjectPathSearchItem();
                        searchItem.setId(go.getId());
                        searchItem.setName(go.getDisplayName());
                        searchItem.setPath(go.getAnyFolderPath());
                        result.add(searchItem);
                    }
                }

                // The list is never null, so this only skips sorting an empty result.
                if (result != null && result.size() > 0) {
                    final ResultSortComparator comp = new ResultSortComparator();
                    Collections.sort(result, comp);
                }

                actionForm.setResult(result);
                actionForward = mapping.findForward("showResult");
            }
            return actionForward;
        } catch (final Exception e) {
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Orders items by display name ignoring case. Example: "apple" and "Banana" compare as "APPLE"
     * and "BANANA", so apple sorts first, whereas a plain comparison would put "Banana" first.
     */
    private class ResultSortComparator implements Comparator {
        public ResultSortComparator() {
        }

        /**
         * Compares ObjectPathSearchItem by name
         */
        @Override
        public int compare(final Object o1, final Object o2) {
            int iRet = 0;
            try {
                final ObjectPathSearchItem si1 = (ObjectPathSearchItem) o1;
                final ObjectPathSearchItem si2 = (ObjectPathSearchItem) o2;
                iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
            } catch (final Exception e) {
                e.printStackTrace(System.err);
            }
            return iRet;
        }
    }

}
