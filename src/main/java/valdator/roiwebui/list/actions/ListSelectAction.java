/*
 * Decides which list load action should show a folder and sends the request there. The folder id
 * is resolved in three steps: the form's folderId as an object id, then the last id of the chain
 * derived from chainId, then startFolderId. The resolved object's class name, plus the area name
 * when it is a folder, selects the action through ListControllerHelper. The new forward carries
 * folderId, startFolderId, objectId and an optional displayIdentifier. Any uncaught exception is
 * printed and yields a null forward.
 */
package valdator.roiwebui.list.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.filelist.common.ListActionControlBean;
import valdator.webcomponents.filelist.common.ListControllerHelper;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListSelectAction extends Action
{

   public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
         throws IOException, ServletException
   {

      try
      {
         RoiWebUILogin login = RoiWebUILogin.getInstance(request);
         ActionForward actionForward = login.checkSessionTimeOut(mapping);
         if (actionForward == null)
         {
            BaseListHolderActionForm actionForm = (BaseListHolderActionForm) form;

            ListControllerHelper controllerHelper = new ListControllerHelper(request);

            SessionController sessionController = login.getSessionController();

            GlobalObjectClientBean globalObject = null;

            // Lets see if we have an id or a chain id
            try
            {
               // A null or non-numeric folderId makes new Long throw. The exception is swallowed
               // here and globalObject stays null for the next step.
               globalObject = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
            }
            catch (Exception e)
            {
               // could be a chainId of the last folder
            }

            if (globalObject == null)
            {
               PathHolder pathHolder = PathHolder.getInstance(request);
               // The last chain element becomes the folder id. For example, a chain of "3", "17",
               // "42" sets folderId to "42".
               Vector chainIds = pathHolder.getChainIdsFromChainId(actionForm.getChainId());

               if (chainIds != null && chainIds.size() > 0)
                  actionForm.setFolderId((String) chainIds.get(chainIds.size() - 1));

               try
               {
                  // Retries with the possibly replaced folderId. When the chain was empty, the
                  // same id is simply tried again.
                  globalObject = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
               }
               catch (Exception e)
               {
                  // its not a chainId
               }
            }

            // This last fallback is not wrapped in a try block, so a failing lookup of
            // startFolderId ends in the outer catch and a null forward.
            if (globalObject == null)
            {
               //            get the top list
               actionForm.setFolderId(actionForm.getStartFolderId());
               globalObject = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
            }

            String areaName = null;
            String objectName = globalObject.getClassName();
            if (globalObject instanceof FolderObjectClientBean)
               areaName = ((FolderObjectClientBean) globalObject).getAreaName();

            ListActionControlBean actionControlBean = controllerHelper.getActionControllerConfig(objectName, areaName,
                  actionForm.getDisplayIdentifier());

            String listLoadAction = actionControlBean.getAction();

            String objectId = actionForm.getObjectId();
            if (objectId == null)
            {
               // "-1" is sent when the form carries no object id.
               objectId = "-1";
            }

            String displayIdent = "";
            if (actionForm.getDisplayIdentifier() != null)
            {
               // displayIdentifier is appended only when the form has one.
               displayIdent = "&displayIdentifier=" + actionForm.getDisplayIdentifier();
            }

            // For example, the action "x.do" with folder "42", start folder "1" and no object id
            // or display identifier gives "x.do?folderId=42&startFolderId=1&objectId=-1".
            actionForward = new ActionForward(null, listLoadAction + "?folderId=" + actionForm.getFolderId()
                  + "&startFolderId=" + actionForm.getStartFolderId() + "&objectId=" + objectId + displayIdent, false, true);
         }
         return actionForward;
      }
      catch (Exception e)
      {
         e.printStackTrace(System.err);
         return null;
      }
   }
}
