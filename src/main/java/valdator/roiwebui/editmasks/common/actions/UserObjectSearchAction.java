/*
 * Handles a user search request by turning the typed text into an index query over user objects
 * and running it with at most 50 hits. Each hit is resolved to a pair of directory user and
 * profile, and duplicates are dropped by directory user name. The list is then sorted
 * case-insensitively, stored on the form, and the action forwards to "showResult". A timed-out
 * session returns the timeout forward before any search. A query parse error shows a message box,
 * and any other exception is printed and yields a null forward.
 */
package valdator.roiwebui.editmasks.common.actions;

import valdator.org.apache.lucene19.queryParser.ParseException;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.common.actionforms.ObjectSearchActionForm;
import valdator.roiwebui.editmasks.common.actionforms.ObjectSearchItem;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserObjectSearchAction extends Action {

    /**
     * Orders result items by display name, ignoring case through upper-casing both sides. If
     * either item has no name or is not an ObjectSearchItem, the exception is printed and 0 is
     * returned, so the pair is treated as equal.
     */
    private class ResultSortComparator implements Comparator {

        public ResultSortComparator() {
        }

        public int compare(Object o1, Object o2) {
            int iRet = 0;
            try {
                ObjectSearchItem si1 = (ObjectSearchItem) o1;
                ObjectSearchItem si2 = (ObjectSearchItem)o2;
                iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());

            } catch (Exception e) {
                e.printStackTrace(System.err);
            }

            return iRet;


        }
    }

    /**
     * Puts a backslash before every query-syntax character in the list, so "a+b" becomes "a\+b".
     * '*', '?' and spaces are not in the list and pass through unchanged, which keeps a trailing
     * '*' usable as a wildcard. Null input returns null.
     */
    private static String escapeQueryText(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ("\\+-!():^[]\"{}~&|".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }


    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException {


        try {

            RoiWebUILogin login = RoiWebUILogin.getInstance(request);

            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            if (actionForward == null) {
                SessionController sessionController = login.getSessionController();

                ObjectSearchActionForm actionForm = (ObjectSearchActionForm) form;


                // A null query text makes the endsWith call below throw, and the outer catch then
                // returns a null forward.
                String query = escapeQueryText(actionForm.getQuery());
                // Widens a plain term to match the term itself or any word it prefixes, so "smith"
                // becomes "((smith) OR (smith*))". Text that already ends in '*' is left as typed.
                if (!query.endsWith("*") && !query.equals("")) {
                    query = "((" + query + ") OR (" + query + "*))";
                }

                // Non-empty text is matched against given or family name on profile objects, or
                // against the distinguished name on directory user objects. Empty text lists
                // directory user objects with no name filter.
                if (!query.equals("")) {
                    query = "((ancestors:INFOUSERPROFILEOBJECT AND (givenname:" + query + " OR familyname:" + query + ")) OR" +
                            " (ancestors:DIRECTORYUSEROBJECT " +
                            "AND distinguishedname:"+query+"))";

                } else {
                    query = "ancestors:DIRECTORYUSEROBJECT";
                }

                Vector vRes = null;
                try {
                    vRes = sessionController.indexSearch(query, 50);                    
                } catch (RoiException e) {
                    // Only parse errors reach the user. Any other RoiException is swallowed, vRes
                    // stays null, and an empty result list is shown.
                    if (e.getNestedException() instanceof ParseException)
                    {
                        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);                        
                        msgBoxHelper.setImageType("3");
                        return msgBoxHelper.showFunctionIFMsgBox(e.getNestedException().getLocalizedMessage());
                    }
                }


                ArrayList resultList = new ArrayList();

                // Keyed by directory user name, so a user matched through both its profile and its
                // directory object is listed once, under the first hit.
                Hashtable showHash = new Hashtable();

                if (vRes != null) {
                    int len = vRes.size();
                    for (int k = 0; k < len; k++) {

                        Long id = new Long(vRes.elementAt(k).toString());
                        GlobalObjectClientBean go = null;
                        try {
                            // A failed lookup leaves go null and the hit is silently skipped.
                            go = sessionController.getGlobalObjectById(id);
                        } catch (Exception e) {
                        }

                        if (go != null) {
                            DirectoryUserObjectClientBean duocb = null;
                            InfoUserProfileObjectClientBean iupocb = null;

                            // Either kind of hit is completed to the same pair, so the item below
                            // always shows the directory user's id and name.
                            if (go instanceof InfoUserProfileObjectClientBean) {
                                iupocb = (InfoUserProfileObjectClientBean) go;
                                duocb = iupocb.getDirectoryUserObject(sessionController);
                            } else if (go instanceof DirectoryUserObjectClientBean) {
                                duocb = (DirectoryUserObjectClientBean) go;
                                iupocb = duocb.getInfoUserProfile();
                            }

                            String name = duocb.getName();

                            if (!showHash.containsKey(name)) {
                                ObjectSearchItem searchItem = new ObjectSearchItem();

                                searchItem.setId(duocb.getId());
                                // Display text combines the directory name with the profile's full
                                // name, e.g. "jdoe (John Doe)".
                                searchItem.setName(name + " (" + iupocb.getFullName() + ")");
                                resultList.add(searchItem);
                                showHash.put(name, name);
                            }
                        }

                    }
                }

                //sort ArrayList
                if (resultList != null && resultList.size() > 0) {
                    UserObjectSearchAction.ResultSortComparator comp = new UserObjectSearchAction.ResultSortComparator();
                    Collections.sort(resultList, comp);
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

}
