/*
 * Fills the cut clipboard with the selected objects after emptying all clipboards, all inside one
 * transaction. Each object id is paired with a source folder: either one shared folder or, when
 * folderId is "-1", the folder at the same position in folderIds. Objects that pass the
 * move-access check become cut items. The others are collected with their icon and display name
 * and reported in a NoAccessCut message box; if there are none, the finishClipBoard forward is
 * taken without a tab reload. Any exception ends in the unknown-error message box.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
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

public class ClipBoardCutAction extends Action
{

  @Override
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    try
    {
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null timeout forward skips all the work below and is returned as it is.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);

      ClipBoardActionForm actionForm = (ClipBoardActionForm) form;

      // Missing or empty ids replace the forward with the NoId message, which also skips the cut.
      if(actionForm.getObjectIds() == null || actionForm.getObjectIds().equals(""))
      {
        MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
        actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoId");
      }
      if(actionForward == null)
      {
        SessionController sessionController = login.getSessionController();
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();
        WebContext webContext = WebContext.getInstance(request);
        WebHelper webHelper = new WebHelper();
        ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);

        RoiTransactionHandler rth = new RoiTransactionHandler();

        boolean hasAccess = true;
        ArrayList noAccessList = new ArrayList();

        try
        {
          rth.begin();

          // Every clipboard is emptied before the new items are added, so a cut replaces what was
          // on any clipboard, even when some objects then fail the access check.
          clipBoardHelper.deleteAllClipBoards();
          FolderObjectClientBean[] folderObject = null;
          // "-1" selects one source folder per object, taken from folderIds; any other value is a
          // single folder id used for all objects.
          if(actionForm.getFolderId().equals("-1"))
          {
            // Each id is cast to FolderObjectClientBean, so the id of an object that is not a
            // folder throws and ends in the unknown-error message box.
            StringTokenizer st = new StringTokenizer(actionForm.getFolderIds(), ",");
            int len = st.countTokens();
            folderObject = new FolderObjectClientBean[len];
            for(int i = 0; i < len; i++)
            {
              folderObject[i] = (FolderObjectClientBean) sessionController.getGlobalObjectById(Long.decode(st.nextToken()));
            }
          }
          else
          {
            folderObject = new FolderObjectClientBean[1];
            folderObject[0] = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
          }
          // Empty tokens are dropped, so "3,,4" gives two ids; in the "-1" case folderIds needs at
          // least as many entries as objectIds, or folderObject[i] throws.
          StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
          int len = st.countTokens();
          for(int i = 0; i < len; i++)
          {
            GlobalObjectClientBean go = sessionController.getGlobalObjectById(Long.decode(st.nextToken()));
            FolderObjectClientBean srcFolder = null;

            // source Folder of the object
            if(actionForm.getFolderId().equals("-1"))
            {
              srcFolder = folderObject[i];
            }
            else
            {
              srcFolder = folderObject[0];
            }
            if(clipBoardHelper.checkObjectMoveAccess(go, srcFolder))
            {
              // The item records the object and its source folder and is filed under that folder
              // in the cut clipboard.
              ClipBoardItemBean clipBoardItemBean = new ClipBoardItemBean();
              clipBoardItemBean.setAction(1); 
              clipBoardItemBean.setGlobalObject(go);
              clipBoardItemBean.setFolderObject(srcFolder);

              clipBoardHelper.addToCutClipBoard(srcFolder, clipBoardItemBean);
            }
            else
            {
              // A denied object is only listed; allowed objects before and after it are still
              // added to the clipboard.
              hasAccess = false;
              String icon = wrp.getSmallIcon(go);
              String name = webHelper.getObjectDisplayName(webContext, go);
              noAccessList.add(new MsgBoxListBean(icon, name, null));
            }
          }
          rth.end();
        }
        catch(Exception e)
        {
          // Rethrown so that the outer handler logs it and shows the unknown-error message box.
          throw e;
        }
        finally
        {
          rth.abort();
        }

        // One denied object is enough to show the NoAccessCut list instead of the finish page, and
        // the message box is given the portal tab to reload.
        if(!hasAccess)
        {
          MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
          msgBoxHelper.setReloadTabNumber(""+actionForm.getPortalTabNumber());
          actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.NoAccessCut", noAccessList);
        }
        else
        {
          FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
          finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
          // Unlike attach, reloadTab is false here; the finish form goes to finishClipBoard as a
          // request attribute.
          finishActionForm.setReloadTab(false);
          request.setAttribute("FinishClipBoardActionForm", finishActionForm);
          actionForward = mapping.findForward("finishClipBoard"); 
        }
      }
      return actionForward;
    }
    catch(Exception e)
    {
      // Errors from any step, including the rethrown transaction error, are printed to standard
      // error and shown in the unknown-error message box.
      e.printStackTrace(System.err);
      MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request, mapping);
      return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError", e);
    }
  }
}
