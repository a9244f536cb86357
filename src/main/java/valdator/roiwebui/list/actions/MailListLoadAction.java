/*
 * Loads a mail message list for one folder on top of the shared file-list loading in
 * DefaultFileListLoadAction. execute first resolves the folder's name from the form's folder id,
 * then runs the base action, and only when that returns no forward does it pick the file list
 * page. createFileListHeader supplies the columns for that list.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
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

/**
 * MailList - Nachrichtenlise des Mailagenten
 */
public class MailListLoadAction extends DefaultFileListLoadAction {

    /**
     * Name of the object whose id is the form's folder id, overwritten on every execute call
     * before the base action runs.
     */
    private String folderName = null;

    public MailListLoadAction() {
        super();
    }

    /**
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return org.apache.struts.action.ActionForward
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            SessionController sessionController = login.getSessionController();
            DefaultFileListHolderActionForm actionForm = (DefaultFileListHolderActionForm) form;
            // The folder id is wrapped in a Long and looked up before super.execute. If the lookup
            // returns null, getName throws and the catch below returns null.
            folderName = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId())).getName();
            ActionForward actionForward = super.execute(mapping, form, request, response);
            BaseListActionForm listForm = ((DefaultFileListHolderActionForm) form).getStoredListActionForm();
            // A null forward from the base class means no page was chosen yet. The stored list
            // form is then tagged with this action's name and shown via showFileList, while a
            // non-null forward passes through unchanged.
            if (actionForward == null) {
                listForm.setLoadAction("mailListLoadAction");
                actionForward = mapping.findForward("showFileList");
            }
            return actionForward;
        } catch (Exception e) {
            // Any failure, including a form of another type, is only printed to standard error,
            // and null is returned instead of a forward.
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * @param listForm
     * @return ListHeaderBean
     */
    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();
        alH.add(new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.MAILLIST.HEADER.Subject", true, "50%", "left", true));
        alH.add(new ListHeaderTitleBean(headerBean, "flags", "VALDATOR.ROIWEBUI.MAILLIST.HEADER.Flags", false, "18", "left", false));
        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
        alH.add(new ListHeaderTitleBean(headerBean, "sender", "VALDATOR.ROIWEBUI.MAILLIST.HEADER.FromTo", true, "40%", "left", false));
        // Kept apart from the list so its direction can be set before adding. With the sort
        // attribute below, the list starts sorted by date, newest first.
        ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.MAILLIST.HEADER.Date", true, "120", "left", true);
        headerBean.setSortAttribute("date");
        headerTitle.setSortDirection(ListHeaderTitleBean.SORT_DIRECTION_DESC);
        alH.add(headerTitle);
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }
}
