/*
 * Fills the group edit mask's main tab before it is shown. With an object id in the form it loads
 * the group and runs the edit access check, returning that check's forward when there is one.
 * Otherwise it copies name, description, the allocated quota in megabytes and a quota-installed
 * flag into the form. Without an id, only the path information is handled. postLoadTabValues does
 * nothing.
 */
package valdator.roiwebui.editmasks.groupobject.actions;

import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GroupObjectMainTabLoadAction
   implements EditMaskLoadActionInterface
{
   public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                         SessionController sessionController, ActionMapping mapping) throws Exception
   {
      ActionForward actionForward = null;
      EditMaskHelper editMaskHelper = new EditMaskHelper();
      editMaskHelper.handlePathInfos(sessionController, request, actionForm);

      if(actionForm.getObjectIds() != null)
      {
         String objectId = actionForm.getObjectIds();
         // The whole objectIds string must be a single numeric id, and the group is loaded before
         // access is checked.
         GlobalObjectClientBean group = sessionController.getGlobalObjectById(new Long(objectId));
         
         actionForward = editMaskHelper.checkObjectEditAccess(request,mapping,sessionController,objectId,"valdator.roiwebui.editmask.group.NoAccess");
         if(actionForward != null)
            return actionForward;
         
         actionForm.setAttribute("name", group.getName());
         // The description is copied unchanged and may be null.
         actionForm.setAttribute("description", group.getDescription());
         
         // An optional QuotaObject is allocated to the group
         String allocatedS = "";
         // This cast is outside the try, so an id that names a non-group throws out of the method.
         DirectoryGroupObjectClientBean groupObj = (DirectoryGroupObjectClientBean)group;
         try
         {
            ContentQuotaObjectClientBean quota = groupObj.getContenQuotaObject();
            // Bytes become whole megabytes by integer division: 5242880 gives "5", and 1500000
            // gives "1".
            if (quota != null)
             allocatedS  = ""+(quota.getAllocatedStorage()/1024/1024);
 
            // An empty string means no quota; the save action removes any quota when this field
            // comes back blank.
            actionForm.setAttribute("quotaAllocatedStorage",allocatedS);
          } catch (Exception e)
          {
            // If the quota lookup throws, the attribute is not set by this call.
            e.printStackTrace();
          }

         // The flag is set only when an existing group is edited.
         actionForm.setAttribute("quotaIsInstalled", QuotaHelper.quotaIsInstalled());
      }
      return null;
   }

   public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                          SessionController sessionController, ActionMapping mapping) throws Exception
   {
      return null;
   }

}
