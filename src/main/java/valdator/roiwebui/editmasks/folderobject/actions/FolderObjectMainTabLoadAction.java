/*
 * Gets the folder edit mask's main tab ready before it is shown. It puts the folder class name
 * into the shared EditMaskContext. When the form carries an object id, it loads that object and
 * checks edit access, then copies the name and description into the form. Expiration date handling
 * runs last, with a null object when no id was given. A forward from the access check ends the
 * method before that. postLoadTabValues does nothing.
 */
package valdator.roiwebui.editmasks.folderobject.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FolderObjectMainTabLoadAction
   implements EditMaskLoadActionInterface
{
   public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                         SessionController sessionController, ActionMapping mapping) throws Exception
   {
      ActionForward actionForward = null;
      GlobalObjectClientBean globalObject = null;

      EditMaskHelper editMaskHelper = new EditMaskHelper();
      editMaskHelper.handlePathInfos(sessionController, request, actionForm);
      
      editMaskContext.setAttribute("className", FolderObjectClientBean.CLASS_NAME);
      
      if(actionForm.getObjectIds() != null)
      {
         // The whole objectIds string is parsed as one Long, so it must hold a single id here; a
         // value such as "12,13" makes new Long throw NumberFormatException.
         String objectId = actionForm.getObjectIds();
         globalObject = sessionController.getGlobalObjectById(new Long(objectId));
         editMaskContext.setAttribute("globalObject", globalObject);
         
         // A non-null forward means edit access was refused; it is returned at once, so the form
         // is left unfilled and the expiration date step is skipped.
         actionForward = editMaskHelper.checkObjectEditAccess(request,mapping,sessionController,objectId,"valdator.roiwebui.editmask.folder.NoAccess");
         if(actionForward != null)
            return actionForward;

         String description = globalObject.getDescription() ;
         // A missing description becomes an empty string in the form, while the name is copied
         // unchanged.
         if(description == null)
            description = "";
         actionForm.setAttribute("description", description) ;
         actionForm.setAttribute("name", globalObject.getName());
      }
      
      EditMaskHelper maskHelper = new EditMaskHelper();
      // globalObject is still null here when the form has no object id, which is the create case.
      maskHelper.handleExpirationDate(actionForm, globalObject);
      
      return null;
   }

   public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                          SessionController sessionController, ActionMapping mapping) throws Exception
   {
      return null;
   }

}
