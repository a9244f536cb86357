/*
 * Handles paging on the role list. After the session check it takes the list form from the session
 * through ListHolderHelper and loads the object named by that form's folder id. When that object
 * is not a folder, RoleRestoreHelper.restoreValues gets the submitted holder form and the session
 * item list before control passes to the inherited ListNavigationAction. Any exception leads to
 * the "listExpired" forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.DefaultRoleListActionForm;
import valdator.roiwebui.list.actionforms.DefaultRoleListHolderActionForm;
import valdator.roiwebui.list.common.RoleRestoreHelper;
import valdator.webcomponents.filelist.actionforms.ListActionForm;
import valdator.webcomponents.filelist.actions.ListNavigationAction;
import valdator.webcomponents.filelist.common.ListHolderHelper;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DefaultRoleListNavigationAction extends ListNavigationAction {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        try {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = login.checkSessionTimeOut(mapping);
            SessionController sessionController = login.getSessionController();

            if (actionForward == null) {

                DefaultRoleListHolderActionForm listHolderActionForm = (DefaultRoleListHolderActionForm) form;
                ListHolderHelper listHolderHelper = new ListHolderHelper(request);
                // The list form comes from the session, so the folder id read next is the one
                // stored there, not a request value.
                ListActionForm listForm = listHolderHelper.getSessionActionForm(listHolderActionForm, null);
                ArrayList itemList = listForm.getItemList();

                GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(
                        ((DefaultRoleListActionForm) listForm).getFolderId()));

                // Restoring is skipped for folders and runs only for other objects, such as an
                // access control list.
                if (!(go instanceof FolderObjectClientBean)) {
                    RoleRestoreHelper restoreHelper = new RoleRestoreHelper();
                    restoreHelper.restoreValues(listHolderActionForm, itemList);
                }

                // The inherited navigation runs after restoreValues, so it works on the item list
                // as restoreValues left it.
                actionForward = super.execute(mapping, form, request, response);
            }
            return actionForward;
        } catch (Exception e) {
            // Unlike the load actions, failures here are not printed and do not return null; they
            // map to "listExpired".
            return mapping.findForward("listExpired");
        }
    }
}
