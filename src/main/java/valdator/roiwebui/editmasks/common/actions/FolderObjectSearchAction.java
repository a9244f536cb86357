/*
 * A Struts action that searches the index for folders by name. It wraps the user's text into a
 * query limited to folders, adding a trailing-wildcard variant. Each hit must also load as a
 * FolderObjectClientBean. It is then labelled with its name and its parent's path, and the labels
 * are sorted without regard to case. The result goes into the form before the action forwards to
 * "showResult". Session timeout and query parse errors take the same early exits as the general
 * object search.
 */
package valdator.roiwebui.editmasks.common.actions;

import valdator.org.apache.lucene19.queryParser.ParseException;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.common.actionforms.ObjectSearchActionForm;
import valdator.roiwebui.editmasks.common.actionforms.ObjectSearchItem;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action perfoms a name query restricted to folders
 */
public class FolderObjectSearchAction extends Action {

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws IOException, ServletException {
        try {

            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward means the session has timed out, and it is returned without
            // searching.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward == null) {

                PathHelper pathHelper = new PathHelper();
                SessionController sessionController = login.getSessionController();

                ObjectSearchActionForm actionForm = (ObjectSearchActionForm) form;
                String query = actionForm.getQuery();

                // Text without a trailing "*" also matches as a prefix: "rep" becomes "((rep) OR
                // (rep*))", while "rep*" is kept as is. A null query throws here and ends in the
                // outer catch.
                if (! query.endsWith("*") && ! query.equals("")) {
                    query ="((" + query + ") OR ("+ query + "*))";
                }
                if (! query.equals("")) {
                    // For example, "rep" becomes "(ancestors:FOLDEROBJECT AND (name:((rep) OR
                    // (rep*))))". An empty query searches only on the ancestor term, so any
                    // folders come back, up to 50.
                    query = "(ancestors:FOLDEROBJECT AND (name:" + query + "))";
                } else {
                    query = "ancestors:FOLDEROBJECT";
                }

                Vector vRes = null;
                try {
                    vRes = sessionController.indexSearch(query, 50);
                } catch (RoiException e) {
                    // Only a nested ParseException shows a message box, with image type "3". Other
                    // RoiExceptions give an empty result that still forwards to "showResult".
                    if (e.getNestedException() instanceof ParseException) {
                        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                        msgBoxHelper.setImageType("3");
                        return msgBoxHelper.showFunctionIFMsgBox(e.getNestedException().getLocalizedMessage());
                    }
                }
                ArrayList resultList = new ArrayList();

                if (vRes != null) {
                    int len = vRes.size();
                    for (int i=0; i<len; i++){
                        // Each hit is read through toString and parsed as a Long id.
                        Long id = new Long(vRes.elementAt(i).toString());
                        GlobalObjectClientBean go = null;
                        try {
                            // A hit whose object cannot be loaded is skipped without notice.
                            go = sessionController.getGlobalObjectById(id);
                        } catch (Exception e) {
                        }

                        // Only hits whose loaded object is a FolderObjectClientBean are kept;
                        // instanceof is also false for null.
                        if (go != null && go instanceof FolderObjectClientBean) {
                            PathInfoBean pathInfoBean = null;

                            try {
                                // The path comes from the first parent only. A folder with no
                                // parents fails here, and the caught exception drops it from the
                                // results.
                                pathInfoBean = pathHelper.getPath(go.getParents()[0], request);
                            } catch (Exception e) {
                            }

                            if (pathInfoBean != null) {
                                // Three non-breaking spaces separate the folder name from the
                                // parent path shown in parentheses.
                                String folderPath = "\u00A0\u00A0\u00A0(" + pathInfoBean.getPath() + ")";
                                ObjectSearchItem searchItem = new ObjectSearchItem();
                                searchItem.setId(id);
                                // The plain name is used here, not the display name used by the
                                // general object search.
                                searchItem.setName(go.getName() + folderPath);
                                resultList.add(searchItem);
                            }

                        }
                    }

                }

                if (resultList != null && resultList.size() > 0) {
                    ResultSortComparator comp = new ResultSortComparator();
                    // The sort key includes the path suffix, so folders with the same name are
                    // ordered by parent path.
                    Collections.sort(resultList, comp);
                }

                actionForm.setResult(resultList);

                actionForward = mapping.findForward("showResult");
            }

            return actionForward;
        } catch (Exception e) {
            // Any unexpected failure is printed, and null is returned instead of a forward.
            e.printStackTrace(System.err);
        }

        return null;
    }

    private class ResultSortComparator implements Comparator {

        public ResultSortComparator() {
        }

        public int compare(Object o1, Object o2) {
            int iRet=0;
            try {
                ObjectSearchItem si1 = (ObjectSearchItem) o1;
                ObjectSearchItem si2 = (ObjectSearchItem) o2;

                // A bad cast or a null name leaves 0, so such items keep their order under the
                // stable sort.
                iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
            }
            catch (Exception ex) {
                ex.printStackTrace(System.err);
            }
            return iRet;
        }
    }

}
