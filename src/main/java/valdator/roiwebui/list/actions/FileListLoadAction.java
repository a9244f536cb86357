/*
 * Reuses the default file list loading from the parent action. When the parent returns a null
 * forward, it tags the stored list form with the load action "fileListLoadAction" and forwards to
 * "showFileList". It also supplies its own header: a name column, admin columns from
 * BaseListLoadHelper, then size and date. Any exception is printed and gives a null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListHolderActionForm;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.webcomponents.filelist.common.ListHeaderBean;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FileListLoadAction extends DefaultFileListLoadAction {

   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
         HttpServletResponse response) throws IOException, ServletException {

      try {
         // The parent does all the loading, and its forward decides what happens next.
         ActionForward actionForward = super.execute(mapping, form, request, response);
         // The form must be a DefaultFileListHolderActionForm. Otherwise the cast throws and the
         // catch returns null.
         BaseListActionForm listForm = ((DefaultFileListHolderActionForm) form)
               .getStoredListActionForm();

         // A non-null parent forward is passed through unchanged, and the load action is then left
         // unset.
         if (actionForward == null) {
            listForm.setLoadAction("fileListLoadAction");
            actionForward = mapping.findForward("showFileList");
         }
         return actionForward;

      } catch (Exception e) {
         e.printStackTrace(System.err);
         return null;
      }
   }

   /**
    * Name comes first at width "100%" and is the default sort. Admin columns are inserted between
    * name and size according to the list form.
    */
   protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
      ListHeaderBean headerBean = new ListHeaderBean();

      // Create the headerTitle beans
      ArrayList alH = new ArrayList();

      ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "name",
            "VALDATOR.ROIWEBUI.FILELIST.HEADER.Name", true, "100%", "left", true);
      alH.add(headerTitle);
      headerBean.setSortAttribute("name");

      // Create the admin columns
      BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);

      headerTitle = new ListHeaderTitleBean(headerBean, "size",
            "VALDATOR.ROIWEBUI.FILELIST.HEADER.Size", true, "60", "right", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "date",
            "VALDATOR.ROIWEBUI.FILELIST.HEADER.Date", true, "100", "left", true);
      alH.add(headerTitle);

      headerBean.setHeaderTitleBeans(alH);

      return headerBean;
   }
}
