/*
 * Runs the inherited list sort, then saves the chosen sort column and direction for the current
 * folder in the user's profile. The entry uses application "roiwebui" and keyword
 * "valdator.roiwebui.FolderSortStatus." plus the folder id. It accepts either a list form or a
 * holder form, in which case the list form is fetched from the session. Saving errors are printed
 * and ignored, so the sort's forward is always returned.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.actionforms.ListHolderActionForm;
import valdator.webcomponents.filelist.actions.ListSortAction;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListSortSaveStatusAction extends ListSortAction {

   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
         HttpServletResponse response) throws IOException, ServletException {

      // The parent sort runs first, and its forward is returned whether or not the save below
      // succeeds.
      ActionForward actionForward = super.execute(mapping, form, request, response);

      try {
         RoiWebUILogin login = RoiWebUILogin.getInstance(request);
         SessionController sessionController = login.getSessionController();

         ListActionForm listForm = null;
         if (form instanceof ListActionForm) {
            listForm = (ListActionForm) form;
         } else {
            ListHolderActionForm listHolderActionForm = (ListHolderActionForm) form;
            ListHolderHelper listHolderHelper = new ListHolderHelper(request);
            // A holder form only carries the request values, so the list form kept in the session
            // is the one that is updated and read.
            listForm = listHolderHelper.getSessionActionForm(listHolderActionForm, null);

            // Copies the requested attribute onto the session list form so that the lookup below
            // reads it.
            listForm.setSortAttribute(listHolderActionForm.getSortAttribute());
         }
         String sortAttribute = listForm.getSortAttribute();

         // If no header column matches the attribute, the null result throws on the next line and
         // nothing is saved.
         ListHeaderTitleBean listHeader = listForm.getListHeader().getSortedHeaderTitleBean(sortAttribute);
         int sortDir = listHeader.getSortDirection();
         // Saving requires the form to be a BaseListActionForm, because only that type supplies
         // the folder id for the key.
         BaseListActionForm baseListForm = (BaseListActionForm) listForm;
         String folderId = baseListForm.getFolderId();

         AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
         auposf.setWithTransaction(true);

         AppUserProfileObjectClientBean aupocb = sessionController
               .getLoginUser().getApplicationUserProfile("roiwebui", "valdator.roiwebui.FolderSortStatus." + folderId);
         // Updates the folder's existing entry or creates one, so each user keeps one entry per
         // folder.
         boolean create = true;
         if (aupocb != null) {
            auposf.setGlobalObject(aupocb);
            create = false;
         } else {
            create = true;
         }

         // Stored as "attribute/direction", for example "name/1" for the name column with
         // direction 1.
         auposf.setValue(sortAttribute + "/" + sortDir);
         auposf.setKeyword("valdator.roiwebui.FolderSortStatus." + folderId);
         auposf.setApplication("roiwebui");
         AppUserProfileObjectClientBean tempAppUser = null;

         if (create) {
            auposf.create();
         } else {
            auposf.update();
         }

      } catch (Exception e) {
         e.printStackTrace(System.err);
      }
      return actionForward;
   }
}
