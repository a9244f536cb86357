/*
 * Struts action that prepares the form for pasting one folder from the clipboard. After the
 * session check, it reads the clipboard container kept for the paste list. If the container is
 * empty, it returns an information message box. Otherwise it walks the items without removing them
 * and stops at the first item that is a folder whose class name matches the folder class. It
 * copies that item's display name, id and a path built from its first parent into the form, then
 * forwards to "finishClipBoardPasteOnePath". Any exception is printed and turned into an
 * unknown-error message box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardPasteOnePathActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClipBoardPasteOnePathAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            RoiWebUILogin login = RoiWebUILogin.getInstance(request);
            // A non-null forward here replaces the normal flow, because the work below runs only
            // while actionForward is still null.
            ActionForward actionForward = login.checkSessionTimeOut(mapping);

            SessionController sessionController = login.getSessionController();

            ClipBoardPasteOnePathActionForm actionForm = (ClipBoardPasteOnePathActionForm) form;

            ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request, "ClipBoard__HtmlListClipBoard_Paste");

            // An empty clipboard sets a message-box forward, which makes the null test below fail,
            // so no form fields are filled.
            if (clipBoardContainer.getClipBoardSize() == 0)
            {
                MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
                actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
            }

            if (actionForward == null)
            {
                WebResourcesProperties.getInstance();

                ClipBoardItemBean clipBoardItemBean = null;
                // Items stay on the clipboard while this reads them. The loop ends when the
                // container returns null or at the break after the first matching folder. If
                // nothing matches, the form is left untouched and the finish forward is still
                // returned.
                while ((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove()) != null)
                {
                    GlobalObjectClientBean globalObject = clipBoardItemBean.getGlobalObject();
                    // Both tests must pass, so an item flagged as a folder but of another class is
                    // skipped.
                    if (globalObject.getIsFolder() && globalObject.getClassName().equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME))
                    {
                        WebContext webContext = WebContext.getInstance(request);
                        WebHelper webHelper = new WebHelper();
                        String objectName = webHelper.getObjectDisplayName(webContext, globalObject);

                        FolderObjectClientBean[] parents = globalObject.getParents();

                        PathHelper pathHelper = new PathHelper();
                        // When parents is null, no display path is set, but the name and id are
                        // still filled in.
                        if (parents != null)
                        {
                            int len = parents.length;
                            // The loop body runs at most once because of the break below. An empty
                            // parents array sets no display path.
                            for (int i = 0; i < len; i++)
                            {
                                String path = null;
                                if (actionForm.getShowFullPath())
                                {
                                    // The path is resolved against the session's root folder, then
                                    // everything before the first '/' is cut off. For example,
                                    // "a/b/c" becomes "/b/c" and is shown as "/b/c/Name". A path
                                    // with no '/' becomes "", so the display path is just "/Name".
                                    path = pathHelper.getPath(parents[i], request, sessionController.getRootFolder().getId()).getPath();
                                    if (path.indexOf('/') != -1)
                                    {
                                        path = path.substring(path.indexOf('/'));
                                    }
                                    else
                                    {
                                        path = "";
                                    }
                                }
                                else
                                {
                                    // Without the full-path option, the two-argument overload's
                                    // path is used unchanged.
                                    path = pathHelper.getPath(parents[i], request).getPath();
                                }
                                actionForm.setDisplayPath(path + "/" + objectName);

                                // only the first parent is used for the display path
                                break;
                            }
                        }
                        actionForm.setName(objectName);
                        // The numeric id is turned into a string by concatenating it with "".
                        actionForm.setObjectId(globalObject.getId() + "");

                        // This leaves the while loop, so only the first matching folder is used
                        // even if the clipboard holds several.
                        break;
                    }
                }
                // This forward is returned whether or not a folder was found.
                actionForward = mapping.findForward("finishClipBoardPasteOnePath");
            }
            return actionForward;
        }
        catch (Exception e)
        {
            // Any failure, including a wrong form type in the cast above, ends here with a generic
            // error box.
            e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
        }
    }
    
}
