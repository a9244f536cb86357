/*
 * Struts action that removes access control entries from an access control list in two steps,
 * following the same flow as the group removal. Here objectIds are ids of internal entry objects,
 * and folderId names the list. In the ask step, each entry is looked up and its grantee's icon and
 * display name are listed in a confirmation box that targets this action. In the removal step, the
 * list is loaded and handed to a transactional session facade. Each named entry is removed from
 * the list object, and a single update() saves the change. It then forwards to "finishClipBoard"
 * with a finish form that asks for a tab reload.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AccessControlListObjectSessionFacade;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardRemoveFromRoleAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            ActionForward actionForward = login.checkSessionTimeOut(mapping);

            ClipBoardActionForm actionForm = (ClipBoardActionForm) form;
            SessionController sessionController = login.getSessionController();
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            WebHelper webHelper = new WebHelper();

            // Only null or "" is treated as missing. A value made only of commas gives zero
            // tokens, which leads to an empty list or no removals.
            if (actionForm.getObjectIds() == null || actionForm.getObjectIds().equals(""))
            {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
            }
            else
            {
                if (actionForm.isAsk())
                {

                    ArrayList objectList = new ArrayList();
                    StringTokenizer remObject = new StringTokenizer(actionForm.getObjectIds(), ",");
                    int len = remObject.countTokens();
                    for (int i = 0; i < len; i++)
                    {

                        // The cast through Object lets this compile whatever the declared return
                        // type is. At run time, an id that is not an access control entry throws
                        // ClassCastException.
                        AccessControlEntryObjectClientBean aceObject = (AccessControlEntryObjectClientBean) (Object) sessionController
                                .getInternalObjectById(Long.decode(remObject.nextToken()));

                        // The confirmation shows the grantee of each entry, not the entry itself.
                        DirectoryObjectClientBean dirObject = aceObject.getGrantee();

                        String icon = wrp.getSmallIcon(dirObject);
                        String name = webHelper.getObjectDisplayName(webContext, dirObject);

                        objectList.add(new MsgBoxListBean(icon, name, null));
                    }
                    MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                    msgBoxHelper.setImageType("1");
                    // The folder id, tab number and collect-items id go to the box with this
                    // action's path, so a confirmed request can come back here with them.
                    actionForward = msgBoxHelper.showAskMsgBox(
                            "/roiwebui_module/clipBoardRemoveFromRoleAction.do",
                            null,
                            actionForm.getFolderId(),
                            null,
                            actionForm.getPortalTabNumber() + "",
                            "valdator.roiwebui.clipboard.message.RemoveFromRole",
                            "valdator.roiwebui.clipboard.message.AskRemoveFromRole",
                            objectList,
                            actionForm.getCollectItemsId());
                }
            }

            // Reached only with a valid session, a non-empty id list and the ask flag off.
            if (actionForward == null)
            {
                try
                {

                    AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
                    AccessControlListObjectSessionFacade aclSessionFacade = new AccessControlListObjectSessionFacade(sessionController);
                    aclSessionFacade.setNameWithId(false);
                    aclSessionFacade.setWithTransaction(true);
                    // The loop below edits this same acl object after it is given to the facade,
                    // and update() is called only after every removal is done.
                    aclSessionFacade.setGlobalObject(acl);

                    // new Long parses plain decimal only, for example "42". Other tokens throw
                    // NumberFormatException, and the outer catch handles them.
                    StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
                    int len = st.countTokens();
                    for (int i = 0; i < len; i++)
                    {
                        // Each token costs one lookup. If a lookup or cast fails partway through,
                        // update() below is never reached.
                        acl.removeAccessControlEntryObject((AccessControlEntryObjectClientBean) (Object) sessionController.getInternalObjectById(new Long(st.nextToken())));
                    }

                    // One update call saves all the removals made on the acl object above.
                    aclSessionFacade.update();
                }
                catch (Exception e)
                {
                    // Rethrowing sends the failure to the outer handler, which skips the finish
                    // form.
                    throw e;
                }

                FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
                finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
                // A tab reload is requested so the role's entries appear updated.
                finishActionForm.setReloadTab(true);
                request.setAttribute("FinishClipBoardActionForm", finishActionForm);

                actionForward = mapping.findForward("finishClipBoard");
            }
            return actionForward;
        }
        catch (Exception e)
        {
            // Any failure ends in the generic unknown-error message box, with the exception passed
            // along.
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }

}
