/*
 * Struts action that removes members from a directory group in two steps. The comma-separated
 * objectIds name the members to remove, and folderId names the group. When the ask flag is set, it
 * looks up each id and builds an icon-and-name list. It then shows a confirmation box whose target
 * is this same action, passing along the folder id, tab number and collect-items id. When the ask
 * flag is not set, it sends the ids as removed members through a transactional group session
 * facade. It then puts a finish form asking for a tab reload into the request and forwards to
 * "finishClipBoard". A missing id list gives a "NoId" box, and any exception gives an
 * unknown-error box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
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

public class ClipBoardRemoveFromGroupAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null result from the session check is kept and returned, and it skips the
            // removal below.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);

            ClipBoardActionForm actionForm = (ClipBoardActionForm) form;
            SessionController sessionController = login.getSessionController();
            WebResourcesProperties wrp = WebResourcesProperties.getInstance();
            WebContext webContext = WebContext.getInstance(request);
            WebHelper webHelper = new WebHelper();

            // This catches only null or "". A value such as "," passes this check but yields zero
            // tokens, so the confirmation list would be empty and the removal array would have
            // length 0.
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
                    // The count is taken once before the loop. StringTokenizer skips empty fields,
                    // so "12,,34" gives 2 tokens.
                    int len = remObject.countTokens();
                    for (int i = 0; i < len; i++)
                    {

                        // Long.decode accepts decimal and prefixed hex or octal but does not trim
                        // spaces. A token such as " 34" from "12, 34" throws
                        // NumberFormatException, which the outer catch turns into the error box.
                        GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(Long.decode(remObject.nextToken()));

                        String icon = wrp.getSmallIcon(globalObject);
                        String name = webHelper.getObjectDisplayName(webContext, globalObject);

                        objectList.add(new MsgBoxListBean(icon, name, null));
                    }
                    MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                    msgBoxHelper.setImageType("1");
                    // The folder id, tab number and collect-items id are handed to the box along
                    // with this action's path, so the confirmation can carry them back.
                    actionForward = msgBoxHelper.showAskMsgBox(
                            "/roiwebui_module/clipBoardRemoveFromGroupAction.do",
                            null,
                            actionForm.getFolderId(),
                            null,
                            actionForm.getPortalTabNumber() + "",
                            "valdator.roiwebui.clipboard.message.RemoveFromGroup",
                            "valdator.roiwebui.clipboard.message.AskRemoveFromGroup",
                            objectList,
                            actionForm.getCollectItemsId());
                }
            }

            // Reached only when the session is valid, ids are present and ask is off.
            if (actionForward == null)
            {
                try
                {

                    // Here the ids are passed to the facade as raw token strings and are not
                    // parsed as numbers.
                    StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
                    int len = st.countTokens();
                    String[] delMembers = new String[len];
                    int i = 0;
                    for (i = 0; i < len; i++)
                    {
                        delMembers[i] = st.nextToken();
                    }

                    // new Long parses plain decimal only. If the object found is not a directory
                    // group, the cast throws ClassCastException, which is caught by the outer
                    // handler.
                    DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
                    DirectoryGroupObjectSessionFacade groupSessionFacade = new DirectoryGroupObjectSessionFacade(sessionController);
                    // The facade is configured with the group and the members to remove before
                    // update() applies the change.
                    groupSessionFacade.setWithTransaction(true);
                    groupSessionFacade.setGlobalObject(group);
                    groupSessionFacade.setRemoveMembers(delMembers);
                    groupSessionFacade.update();
                }
                catch (Exception e)
                {
                    // The rethrow sends any failure to the outer catch, so no finish form is
                    // stored and the error box is shown instead.
                    throw e;
                }

                FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
                finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
                // The finish form asks for the current portal tab to be reloaded so the group's
                // members show the change.
                finishActionForm.setReloadTab(true);
                // The finish form is stored as a request attribute, so it lives only for this
                // forward.
                request.setAttribute("FinishClipBoardActionForm", finishActionForm);

                actionForward = mapping.findForward("finishClipBoard");
            }
            return actionForward;
        }
        catch (Exception e)
        {
            // All failures, from parsing, lookups or the update, end in the same generic error
            // box.
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }

}
