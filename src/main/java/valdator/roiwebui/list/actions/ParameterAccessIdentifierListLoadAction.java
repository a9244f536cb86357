/*
 * Fills the parameter access identifier list by running the shared file-list loading of
 * DefaultFileListLoadAction and defining its columns. execute only adds a fallback: when the base
 * action picks no forward, it records this action's name on the stored list form and shows the
 * file list page. createFileListHeader orders the columns as name, the admin columns from
 * BaseListLoadHelper, description and date, with name as the sort attribute.
 */
package valdator.roiwebui.list.actions;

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
 * ParameterAccessIdentifier Liste befüllen
 *
 * @see DefaultFileListLoadAction
 */
public class ParameterAccessIdentifierListLoadAction extends DefaultFileListLoadAction {

    /*
     * (non-Javadoc)
     *
     * @see valdator.roiwebui.list.actions.DefaultFileListLoadAction#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            login.getSessionController(); // evtl. initialiseren
            DefaultFileListHolderActionForm actionForm = (DefaultFileListHolderActionForm) form;
            // The base action does the actual loading. The stored list form is read only
            // afterwards, so it reflects what that call stored on the holder form.
            ActionForward actionForward = super.execute(mapping, form, request, response);
            BaseListActionForm listForm = actionForm.getStoredListActionForm();
            // Only when the base class returned no forward is the load action recorded, so later
            // reloads of the list can be routed back to this action by name.
            if (actionForward == null) {
                listForm.setLoadAction("parameterAccessIdentifierListLoadAction");

// List anzeigen
                actionForward = mapping.findForward("showFileList");
            }
            return actionForward;

        } catch (Exception e) {
            // Errors, including a form that is not a DefaultFileListHolderActionForm, are printed
            // to standard error and null is returned.
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Liste formatieren
     *
     * @param listForm
     * @return ListHeaderBean
     */
    protected ListHeaderBean createFileListHeader(BaseListActionForm listForm) {
        ListHeaderBean headerBean = new ListHeaderBean();
        ArrayList alH = new ArrayList();
        alH.add(new ListHeaderTitleBean(headerBean, "name", "VALDATOR.ROIWEBUI.PAI.HEADER.Name", true, "50%", "left", true));
        headerBean.setSortAttribute("name");
        BaseListLoadHelper.createAdminListRows(listForm, alH, headerBean);
        alH.add(new ListHeaderTitleBean(headerBean, "description", "VALDATOR.ROIWEBUI.PAI.HEADER.Description", true, "25%", "left", false));
        // Date column has a fixed width of 120, while name and description take percentages of the
        // remaining space.
        alH.add(new ListHeaderTitleBean(headerBean, "date", "VALDATOR.ROIWEBUI.PAI.HEADER.Date", true, "120", "left", true));
        headerBean.setHeaderTitleBeans(alH);
        return headerBean;
    }
}
