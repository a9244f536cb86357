/*
 * Handles the user search of the edit masks. After the session timeout check, the form's query is
 * widened to a prefix match and wrapped in an index query over given and family names of info
 * profiles or distinguished names of user objects; an empty query lists all user objects. Up to 50
 * hits are resolved, each info profile is mapped to its user, duplicates are dropped by user name,
 * and the items are sorted by name ignoring case. The list goes into the form and the request is
 * forwarded to "showResult"; any exception is printed and null is returned.
 */
package valdator.roiwebui.editmasks.userobject.actions;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.userobject.actionforms.UserObjectSearchActionForm;
import valdator.roiwebui.editmasks.userobject.actionforms.UserObjectSearchItem;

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

/**
 * Action für die Suche von Benutzerobjekten
 */
public class UserObjectSearchAction extends Action {
   public UserObjectSearchAction() {
      super();
   }

   /**
    * @return ActionForward
    */
   @Override
   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
         @SuppressWarnings("unused") HttpServletResponse response) throws IOException, ServletException {

      // Returns the timeout forward when the session has expired, the "showResult" forward after a
      // search, or null after an exception.
      try {
         String query = null;
         RoiWebUILogin login = RoiWebUILogin.getInstance(request);
         ActionForward actionForward = login.checkSessionTimeOut(mapping);
         if (actionForward == null) {
            SessionController sessionController = login.getSessionController();
            UserObjectSearchActionForm actionForm = (UserObjectSearchActionForm) form;
            query = actionForm.getQuery();
            // A non-empty term without a trailing '*' is matched exactly and as a prefix: "smi"
            // becomes ((smi) OR (smi*)); a term already ending in '*' is used unchanged, and a
            // null query ends in the catch block.
            if (!query.endsWith("*") && !query.equals("")) {
               query = "((" + query + ") OR (" + query + "*))";
            }
            if (!query.equals("")) {
               // The same term goes to both field groups, so a hit can be either an info profile
               // or a user object.
               query = "((ancestors:INFOUSERPROFILEOBJECT AND (givenname:" + query
                     + " OR familyname:" + query + "))"
                     + " OR (ancestors:DIRECTORYUSEROBJECT " + "AND distinguishedname:" + query + "))";
            } else {
               query = "ancestors:DIRECTORYUSEROBJECT";
            }
            // At most 50 hits come back, each parsed as an id from its string form.
            Vector vRes = sessionController.indexSearch(query, 50);
            ArrayList resultList = new ArrayList();
            // Keys are the user names already listed, so a user found through both its profile and
            // its user object appears once, at its first hit.
            Hashtable showHash = new Hashtable();
            int len = vRes.size();
            for (int i = 0; i < len; i++) {
               Long id = new Long(vRes.elementAt(i).toString());
               Long userId = null;
               String familyName = null;
               String givenName = null;
               String name = null;
               boolean show = false;
               GlobalObjectClientBean go = null;
               try {
                  go = sessionController.getGlobalObjectById(id);
               } catch (Exception ex) {
                  // Objekt nicht gefunden. führt dazu, dass go null ist.
               }
               if (go != null) {
                  if (go instanceof InfoUserProfileObjectClientBean) {
                     InfoUserProfileObjectClientBean iupocb = (InfoUserProfileObjectClientBean) go;
                     DirectoryUserObjectClientBean duocb = iupocb.getDirectoryUserObject(sessionController);
                     name = duocb.getName();
                     if (!showHash.containsKey(name)) {
                        userId = duocb.getId();
                        familyName = iupocb.getFamilyName();
                        givenName = iupocb.getGivenName();
                        show = true;
                        showHash.put(name, name);
                     }
                  } else {
                     if (go instanceof DirectoryUserObjectClientBean) {
                        DirectoryUserObjectClientBean duocb = (DirectoryUserObjectClientBean) go;
                        InfoUserProfileObjectClientBean iupocb = duocb.getInfoUserProfile();
                        name = duocb.getName();
                        if (!showHash.containsKey(name)) {
                           userId = duocb.getId();
                           familyName = iupocb.getFamilyName();
                           givenName = iupocb.getGivenName();
                           show = true;
                           showHash.put(name, name);
                        }
                     }
                  }
                  if (show) {
                     // Missing names are shown as empty strings.
                     if (familyName == null) {
                        familyName = "";
                     }
                     if (givenName == null) {
                        givenName = "";
                     }
                     UserObjectSearchItem searchItem = new UserObjectSearchItem();
                     searchItem.setId(userId);
                     searchItem.setFamilyName(familyName);
                     searchItem.setGivenName(givenName);
                     searchItem.setName(name);
                     resultList.add(searchItem);
                  }
               }
            }

            // Sorting only runs when there is something to sort.
            if ((resultList != null) && (resultList.size() > 0)) {
               ResultSortComparator comp = new ResultSortComparator();
               Collections.sort(resultList, comp);
            }

            actionForm.setResult(resultList);
            actionForward = mapping.findForward("showResult");
         }
         return actionForward;
      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
      return null;
   }

   /**
    * Vergleicht zwei UserObjectSearchItem-Objekte nach Name, ohne Groß-/Kleinschreibung
    */
   private class ResultSortComparator implements Comparator {
      public ResultSortComparator() {
      }

      /**
       * Compares upper-cased names, so "adam" sorts before "Bert"; a null name or a wrong type is
       * printed and counted as equal.
       */
      public int compare(Object o1, Object o2) {
         int iRet = 0;
         try {
            UserObjectSearchItem si1 = (UserObjectSearchItem) o1;
            UserObjectSearchItem si2 = (UserObjectSearchItem) o2;
            iRet = si1.getName().toUpperCase().compareTo(si2.getName().toUpperCase());
         } catch (Exception e) {
            e.printStackTrace(System.err);
         }
         return iRet;
      }
   }
}
