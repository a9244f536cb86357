/*
 * Fills the edit form of a property group object's main tab. When the form carries an object id,
 * the object is fetched, the login user's edit access is checked, and its name and description are
 * copied into form attributes. Without an id the form is left as it is, which is the case when a
 * new object is being created. postLoadTabValues does nothing.
 */
package valdator.roiwebui.editmasks.metadbpropertygroupobject.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbPropertyGroupObjectMainTabLoadAction implements EditMaskLoadActionInterface {
  
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {

    ActionForward actionForward = null;
    GlobalObjectClientBean globalObject = null; 

    EditMaskHelper editMaskHelper = new EditMaskHelper();
    // This call sits before the id check, so it runs for both new and existing objects.
    editMaskHelper.handlePathInfos(sessionController, request, actionForm);
    
    String objectId;
    if (actionForm.getObjectIds() != null) {
      objectId = actionForm.getObjectIds();

      // The whole objectIds string is parsed as one number, so here it must hold a single id.
      globalObject = sessionController.getGlobalObjectById(new Long(objectId));
      
      // A non-null forward means access was refused under the given message key. It is returned at
      // once, so no values are loaded.
      actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.roiwebui.editmask.folder.NoAccess");
      if (actionForward != null)
        return actionForward;
      
      String description = globalObject.getDescription();
      // Null becomes an empty string so the form field shows blank.
      if (description == null) description = "";

      actionForm.setAttribute("description", description);
      actionForm.setAttribute("name", globalObject.getName());
      
    }
    
    return null;
  }

  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
      HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    return null;
  }

}
