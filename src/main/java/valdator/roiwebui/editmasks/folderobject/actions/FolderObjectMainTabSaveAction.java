/*
 * Saves the folder edit mask's main tab in two phases. preSaveTabValues builds a transactional
 * FolderObjectSessionFacade and points it at an object. For an edit that is the object named by
 * the first id in objectIds; for a new folder it is the parent folder. It then loads name,
 * description and, when access allows, the expiration date into the facade. It stores the facade
 * and a create flag in the EditMaskContext. postSaveTabValues reads both back, so it must run
 * after preSaveTabValues on the same context. It then creates or updates the folder, records the
 * result as modifiedObject and asks for the tab to be closed and refreshed.
 */
package valdator.roiwebui.editmasks.folderobject.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FolderObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FolderObjectMainTabSaveAction
   implements EditMaskSaveActionInterface
{

   public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                         SessionController sessionController, ActionMapping mapping) throws Exception
   {
      ActionForward actionForward = null;
      // The folder id is loaded and cast even when an existing object is edited; an id that names
      // something other than a folder throws ClassCastException.
      FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
      
      FolderObjectSessionFacade  folderSessionFacade = new FolderObjectSessionFacade(sessionController);
      folderSessionFacade.setWithTransaction(true);
      // Kept in the context because postSaveTabValues runs the actual create or update with this
      // same facade.
      editMaskContext.setAttribute("sessionFacade", folderSessionFacade);
      
      GlobalObjectClientBean globalObject = null;
      boolean create = true;
      
      if(actionForm.getObjectIds() != null)
      {
         // Only the first comma-separated id is used: "12,13" edits object 12 and ignores 13.
         StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),",");
         String objectId = st.nextElement().toString();
         globalObject = sessionController.getGlobalObjectById(new Long(objectId));
         folderSessionFacade.setGlobalObject(globalObject);
         create = false;
      }
      else
      {
         // For a new folder the facade takes its class name from the destination folder.
         folderSessionFacade.setClassnameFromDestinationFolder(true);
         folderSessionFacade.setDestinationFolder(folder);
      }
      // Read back and unboxed in postSaveTabValues; without it that call fails with a
      // NullPointerException.
      editMaskContext.setAttribute("create", new Boolean(create));

      // Name and description are passed on as the form holds them, null included.
      folderSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));
      folderSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

      // Set/change expiration date
      if((globalObject != null && globalObject.checkEffectiveAccess(16)) 
            || (create && folder != null && folder.checkEffectiveAccess(16)) )
      {
         // The expiration date is set only if the edited object, or for a new folder the parent
         // folder, passes checkEffectiveAccess(16). Otherwise the facade gets no expiration attribute.
         Date expirationDate = new EditMaskHelper().buildExpirationDate(actionForm);
         folderSessionFacade.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, expirationDate);
      }
              
      return null;
   }

   public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                          SessionController sessionController, ActionMapping mapping) throws Exception
   {
      boolean create = true;
   
      FolderObjectSessionFacade  folderSessionFacade = null;
      folderSessionFacade = (FolderObjectSessionFacade)editMaskContext.getAttribute("sessionFacade");
      // Both attributes come from preSaveTabValues on the same context.
      create = ((Boolean)editMaskContext.getAttribute("create")).booleanValue();

      GlobalObjectClientBean modifiedObject = null;
      // The facade was set up either with a destination folder (create) or with an existing object
      // (update), matching this flag.
      if(create)
         modifiedObject = folderSessionFacade.create();
      else
         modifiedObject = folderSessionFacade.update();

      editMaskContext.setAttribute("modifiedObject", modifiedObject);
      
      CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();  
      closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
      closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
      // The bean on the request tells the page to close this tab and refresh the portal tab.
      closeTabInfo.setRefresh(true);
      request.setAttribute("CloseTabInfoBean",closeTabInfo);
      return null;
   }
}
