/*
 * Load hook for the ACL selection tab of an edit mask. Before the tab is shown, it fills the form
 * with path information through EditMaskHelper: first the single path data, then the multiple path
 * data. Neither hook gives a forward of its own, because both return null, and nothing is done
 * after loading.
 */
package valdator.roiwebui.editmasks.aclselect.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AclSelectMainTabLoadAction implements EditMaskLoadActionInterface 
{
   /**
    * Setzt die Pfadinformation in das GenericEditMaskActionForm, sodass die TileTemplates diesen Daten darstellen können. 
    */
   @Override
   public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
                                         GenericEditMaskActionForm actionForm,
                                         HttpServletRequest request,
                                         SessionController sessionController,
                                         ActionMapping mapping) throws Exception
   {
      ActionForward actionForward = null;
      EditMaskHelper editMaskHelper = new EditMaskHelper(); 
      // A new helper is created on each call, so nothing is shared between requests. Both path
      // steps write into the same form, and the single path data is handled before the multiple
      // path data.
      editMaskHelper.handlePathInfos(sessionController, request, actionForm);                     
      editMaskHelper.handleMultiplePathInfos(sessionController, request, actionForm);                     
      return actionForward;
   }

   
   @Override
   public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
         GenericEditMaskActionForm actionForm, HttpServletRequest request,
         SessionController sessionController, ActionMapping mapping)
         throws Exception
   {
      return null;
   }
}
