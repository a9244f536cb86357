/*
 * Save hook for the ACL selection tab. Before saving, it records in the request which tab is
 * affected and that a refresh is wanted. After saving it does nothing. The bean is stored under
 * the request attribute name "CloseTabInfoBean", so any reader must use exactly that key.
 */
package valdator.roiwebui.editmasks.aclselect.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * {@link EditMaskSaveActionInterface} Klasse für das Speichern des ACL-Auswahl-Tabs.
 */
public class AclSelectMainTabSaveAction implements EditMaskSaveActionInterface
{
   @Override
   public ActionForward preSaveTabValues( EditMaskContext editMaskContext,
                                          GenericEditMaskActionForm actionForm,
                                          HttpServletRequest request, 
                                          SessionController sessionController,
                                          ActionMapping mapping ) throws Exception
   {
      ActionForward actionForward = null;
      CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
      // Both tab numbers are copied from the submitted form. Refresh is set to true
      // unconditionally, so every save of this tab asks for a refresh. The method returns null
      // instead of the local forward, so no forward is given.
      closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
      closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
      closeTabInfo.setRefresh(true);
      request.setAttribute("CloseTabInfoBean", closeTabInfo);
      return null;
   }
   
   @Override
   public ActionForward postSaveTabValues( EditMaskContext editMaskContext,
                                           GenericEditMaskActionForm actionForm,
                                           HttpServletRequest request,
                                           SessionController sessionController,
                                           ActionMapping mapping ) throws Exception
   {
      return null;
   }

}
