/*
 * Loads the portal menu administration list through DefaultFileListLoadAction and then prepares
 * its entries for display. After the base action runs, a reloaded list sets the update flag on the
 * session's PortalMenuActionForm when one exists. The folder name is then resolved from the stored
 * list form. Each menu entry in the item list gets its list position as index, the first entry is
 * flagged isFirst and the last isLast. As in the other list actions, the file list page is chosen
 * only when the base action returned no forward. createFileListHeader builds the order, name,
 * admin and date columns.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.DefaultFileListHolderActionForm;
import valdator.roiwebui.list.actionforms.PortalMenuListHolderActionForm;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryEntryBean;
import valdator.roiwebui.list.entrybeans.PortalMenuEntryMainEntryBean;
import valdator.roiwebui.list.loadhelper.BaseListLoadHelper;
import valdator.roiwebui.portal.actionforms.PortalMenuActionForm;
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
 * Liste laden für Portal Menu Verwaltungsbereich
 */
public class PortalMenuListLoadAction extends DefaultFileListLoadAction {

    /**
     * Name of the object whose id is the stored list form's folder id, rewritten on each execute
     * call.
     */
    private String folderName = null;

    /**
     * Kontruktor für PortalMenuListLoadAction
     */
    public PortalMenuListLoadAction() {
        super();
    }

    /**
     * Methode zum Ausführen der Action
     *
     * @param mapping
     *            ActionMapping
     * @param form
     *            ActionForm
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     *
     * @return ActionForward
     *
     * @throws IOException
     *             bei IO-Fehlern
     * @throws ServletException
     *             bei Servlet-Fehlern
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            SessionController sessionController = login.getSessionController();
            DefaultFileListHolderActionForm actionForm = (DefaultFileListHolderActionForm) form;
            ActionForward actionForward = super.execute(mapping, form, request, response);
            // The form must also be a PortalMenuListHolderActionForm. Otherwise this cast throws
            // and the catch returns null.
            if (((PortalMenuListHolderActionForm) form).getHasBeenReloaded()) {
                // A session without a PortalMenuActionForm is skipped, so the update flag is only
                // set on a menu form that already exists.
                PortalMenuActionForm pmaf = (PortalMenuActionForm) WebHelper.getSession(request).getAttribute("PortalMenuActionForm");
                if (pmaf != null) {
                    pmaf.setMenuHasBeenUpdated(true);
                }
            }
            BaseListActionForm listForm = ((DefaultFileListHolderActionForm) form).getStoredListActionForm();
            // Unlike the mail list, the folder id here comes from the stored list form read after
            // the base action, not from the holder form.
            folderName = sessionController.getGlobalObjectById(new Long(listForm.getFolderId())).getName();
            // Erstes und letztes Menüelement markieren, Index setzen
            ArrayList items = listForm.getItemList();
            int len = items.size();
            boolean isFirst = true;
            Object lastObject = null;
            // Index is the position in the whole item list, so other objects still count. For
            // items [X, A, B, Y] with menu entries A and B, A gets index 1 and isFirst, and B gets
            // index 2 and later isLast.
            for (int i = 0; i < len; i++) {
                Object o = items.get(i);
                if (o instanceof PortalMenuEntryEntryBean) {
                    // Both entry types share one isFirst flag, so only the first menu entry of
                    // either type is marked.
                    if (isFirst) {
                        ((PortalMenuEntryEntryBean) o).setIsFirst(true);
                        isFirst = false;
                    }
                    ((PortalMenuEntryEntryBean) o).setIndex(i);
                    lastObject = o;
                } else if (o instanceof PortalMenuEntryMainEntryBean) {
                    if (isFirst) {
                        ((PortalMenuEntryMainEntryBean) o).setIsFirst(true);
                        isFirst = false;
                    }
                    ((PortalMenuEntryMainEntryBean) o).setIndex(i);
                    lastObject = o;
                }
            }
            // An empty list, or one with no menu entries, leaves lastObject null and marks nothing
            // as last. A single entry gets both isFirst and isLast.
            if (lastObject != null) {
                // lastObject is only ever set to one of the two entry types, so the else branch
                // always holds a PortalMenuEntryEntryBean.
                if (lastObject instanceof PortalMenuEntryMainEntryBean) {
                    ((PortalMenuEntryMainEntryBean) lastObject).setIsLast(true);
                } else {
                    ((PortalMenuEntryEntryBean) lastObject).setIsLast(true);
                }
            }
            // Markers are set before this check, so they are applied whether the base forward or
            // showFileList is used.
            if (actionForward == null) {
                listForm.setLoadAction("portalMenuListLoadAction");

// List anzeigen
                actionForward = mapping.findForward("showFileList");
            }
            return actionForward;

        } catch (Exception e) {
            // Any failure in loading, casting or marking is printed to standard error, and null is
            // returned instead of a forward.
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * createFileListHeader - Methode zum erzeugen des Headers
     *
     * @param listForm
     *            BaseListActionForm
     *
     * @return ListHeaderBean
     */
    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();
// Header für Reihenfolge Spalte
        ListHeaderTitleBean headerTitle = new ListHeaderTitleBean(headerBean, "orderId", "VALDATOR.ROIWEBUI.PORTALMENULIST.HEADER.SortId", false, "40", "left", false);
        alH.add(headerTitle);
// Header für Namens Spalte
        alH.add(new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.PORTALMENULIST.HEADER.Name", false, "100%", "left", true));
        // Name is the sort attribute here, though the columns are listed by their order id.
        headerBean.setSortAttribute("name");
// Header für Icon Spalten
        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
// Header für Aktualisierungs Spalte
        alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.PORTALMENULIST.HEADER.Date", false, "100", "left", false));
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }
}
