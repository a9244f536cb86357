/*
 * Loads a mail filter list through the parent file list action and then annotates it. Each
 * MailFilterEntryBean gets its position, and the first and last such entries are flagged.
 * Afterwards the action forwards to "showFileList" under the load action
 * "mailFilterListLoadAction". It also looks up the folder's name and defines the mail filter
 * header columns. Any exception is printed and gives a null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListHolderActionForm;
import valdator.roiwebui.list.entrybeans.MailFilterEntryBean;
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

public class MailFilterListLoadAction extends DefaultFileListLoadAction {
   /**
    * Holds the name of the folder looked up in execute.
    */
   private String folderName = null;

   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
         HttpServletResponse response) throws IOException, ServletException {
      try {
         RoiWebUILogin login = RoiWebUILogin.getInstance(request);
         SessionController sessionController = login.getSessionController();

         DefaultFileListHolderActionForm actionForm = (DefaultFileListHolderActionForm) form;

         // The parent loads the items before they are numbered below. The numbering runs even when
         // the parent returned a non-null forward.
         ActionForward actionForward = super.execute(mapping, form, request, response);
         BaseListActionForm listForm = ((DefaultFileListHolderActionForm) form)
               .getStoredListActionForm();

         // The form's folder id must be numeric and must resolve to an object, or the catch
         // returns null.
         folderName = sessionController.getGlobalObjectById(new Long(listForm.getFolderId())).getName();

         ArrayList items = listForm.getItemList();
         int len = items.size();
         boolean isFirst = true;
         Object lastObject = null;
         // The index is the position in the whole item list, so other items count too. For
         // example, items [other, A, B] give A index 1 and first, and B index 2 and last. A single
         // filter entry is both first and last.
         for (int i = 0; i < len; i++) {
            Object o = items.get(i);
            if (o instanceof MailFilterEntryBean) {
               if (isFirst) {
                  ((MailFilterEntryBean) o).setIsFirst(true);
                  isFirst = false;
               }
               ((MailFilterEntryBean) o).setIndex(i);
               lastObject = o;
            }
         }
         // With no filter entries, nothing is flagged as last.
         if (lastObject != null) {
            ((MailFilterEntryBean) lastObject).setIsLast(true);
         }

         // The load action and the forward are set only when the parent returned a null forward.
         if (actionForward == null) {
            listForm.setLoadAction("mailFilterListLoadAction");
            actionForward = mapping.findForward("showFileList");
         }
         return actionForward;

      } catch (Exception e) {
         e.printStackTrace(System.err);
         return null;
      }
   }

   /**
    * Columns in order: orderId, name (the default sort), admin columns from BaseListLoadHelper,
    * action, allMails, active, global, stopFilter and date.
    */
   protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
      ListHeaderBean headerBean = new ListHeaderBean();

      // Create the headerTitle beans
      ArrayList alH = new ArrayList();
      ListHeaderTitleBean headerTitle = null;

      headerTitle = new ListHeaderTitleBean(headerBean, "orderId",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.SortId", false, "40", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "name",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.Name", false, "100%", "left", true);
      alH.add(headerTitle);
      headerBean.setSortAttribute("name");

      // Create the admin columns
      BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);

      headerTitle = new ListHeaderTitleBean(headerBean, "action",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.Action", false, "40", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "allMails",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.AllMails", false, "40", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "active",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.Active", false, "40", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "global",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.Global", false, "40", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "stopFilter",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.StopFilter", false, "40", "left", false);
      alH.add(headerTitle);

      headerTitle = new ListHeaderTitleBean(headerBean, "date",
            "VALDATOR.ROIWEBUI.MAILFILTERLIST.HEADER.Date", false, "100", "left", false);
      alH.add(headerTitle);

      headerBean.setHeaderTitleBeans(alH);

      return headerBean;
   }
}
