/*
 * Saves the group edit mask's main tab entirely in preSaveTabValues. It creates a group in the
 * parent folder or updates the group named by the first id in objectIds, writing name and
 * description through a transactional DirectoryGroupObjectSessionFacade. It then brings the
 * group's content quota in line with the quotaAllocatedStorage field, given in megabytes. A number
 * updates or creates the quota; a blank or missing value deletes any existing one. It then records
 * modifiedObject in the context and puts a CloseTabInfoBean on the request. postSaveTabValues does
 * nothing.
 */
package valdator.roiwebui.editmasks.groupobject.actions;

import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GroupObjectMainTabSaveAction
   implements EditMaskSaveActionInterface
{
   public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                         SessionController sessionController, ActionMapping mapping) throws Exception
   {
      ActionForward actionForward = null;
      // The parent folder is loaded and cast even for an update, although only the create branch
      // uses it.
      FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
      
      DirectoryGroupObjectSessionFacade  groupSessionFacade = new DirectoryGroupObjectSessionFacade(sessionController);
      groupSessionFacade.setNameWithId(false);
      groupSessionFacade.setWithTransaction(true);
      boolean create = true;
      if(actionForm.getObjectIds() != null)
      {
         StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),",");
         // Only the first comma-separated id is used; any further ids are ignored.
         String objectId = st.nextElement().toString();
         // The facade is given the id itself here, not a loaded bean.
         groupSessionFacade.setGlobalObject(new Long(objectId));
         create = false;
      }
      else
      {
         groupSessionFacade.setDestinationFolder(folder);
         create = true;
      }
      groupSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, actionForm.getAttribute("name"));
      groupSessionFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));

      GlobalObjectClientBean modifiedObject = null;
      // The group is saved before the quota is touched, so the quota steps below work on the
      // returned object.
      if(create)
         modifiedObject = groupSessionFacade.create();
      else
         modifiedObject = groupSessionFacade.update();
      
      String allocatedS  = (String) actionForm.getAttribute("quotaAllocatedStorage");
      // A whitespace-only value counts as blank and takes the delete branch.
      if(allocatedS != null && allocatedS.trim().length() > 0)
      {
         DirectoryGroupObjectClientBean groupObj = (DirectoryGroupObjectClientBean)modifiedObject;
         ContentQuotaObjectClientBean quota = null;
         try
         { 
            // If the lookup throws, the error is printed and quota stays null, so a new quota
            // object is created.
            quota = groupObj.getContenQuotaObject();
         } catch (Exception e)
         {
            e.printStackTrace();
         }
         if(quota != null)
         {
            // The value is parsed untrimmed, so it must be plain digits: "20" gives 20 * 1024 *
            // 1024 = 20971520 bytes, while " 20" throws NumberFormatException.
            quota.setAllocatedStorage(Long.parseLong(allocatedS)*1024*1024);
         }
         else
         {
            ContentQuotaObjectClientBeanDefinition  def = new ContentQuotaObjectClientBeanDefinition(sessionController);
            def.setName("GroupQuotaObject");
            def.setUniqueName("GroupQuotaObject");
            def.setAssociatedGlobalObject(groupObj);
            def.setConsumedStorage( -1);
            def.setAllocatedStorage(Long.parseLong(allocatedS)*1024*1024);
            quota = (ContentQuotaObjectClientBean) (Object) sessionController.createGlobalObject(def);
            // The new quota object is linked to the group after it has been created.
            groupObj.setContenQuotaObject(quota);
         }
     }
     else
     {
         DirectoryGroupObjectClientBean groupObj = (DirectoryGroupObjectClientBean)modifiedObject;
         // Unlike the lookup above, this one is not wrapped, so an exception here leaves the
         // method.
         ContentQuotaObjectClientBean quota = groupObj.getContenQuotaObject();
         if(quota != null)
         {
            // The group's link is cleared before the quota object itself is deleted.
            groupObj.setContenQuotaObject(null);
            quota.delete();
         }
     }
         
      editMaskContext.setAttribute("modifiedObject", modifiedObject);
      
      CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();  
      closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
      closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
      closeTabInfo.setRefresh(true);
      request.setAttribute("CloseTabInfoBean",closeTabInfo);

      // A null return lets the edit mask go on with its normal flow; the close-tab bean is already
      // on the request.
      return null;
   }

   public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, 
                                          SessionController sessionController, ActionMapping mapping) throws Exception
   {
      return null;
   }

}
