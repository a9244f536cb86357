/*
 * Fills the edit form for an existing main portal menu entry. After handlePathInfos prepares path
 * data, the first selected id is loaded and edit access is checked. Description and text key are
 * then copied into the form attributes that PortalMenuEntryMainUpdateMainTabSaveAction writes
 * back; with no selection, nothing is loaded.
 */
package valdator.roiwebui.editmasks.portalmenuentry.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PortalMenuEntryMainUpdateMainTabLoadAction implements EditMaskLoadActionInterface
{

  @Override
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception
  {
    ActionForward actionForward = null;
    EditMaskHelper editMaskHelper = new EditMaskHelper();

    editMaskHelper.handlePathInfos(sessionController, request, actionForm);

    // Without objectIds, the form stays empty, as for a new entry.
    if(actionForm.getObjectIds() != null) // object has been selected
    {
      // objectIds may be a comma-separated list; the first id is the object whose values are loaded.
      String objectId = actionForm.getObjectIds().split(",")[0].trim();
      GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));

      // Check Edit Access
      actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.roiwebui.editmask.folder.NoAccess");
      // Returning the access-check forward stops here, before any object value reaches the form.
      if(actionForward != null)
        return actionForward;

      PortalMenuEntryMainClientBean portalBean = (PortalMenuEntryMainClientBean)(Object)globalObject;

      // Load the values from the object into the form
      String description = globalObject.getDescription();
      // A missing description is shown as an empty string rather than null.
      if(description == null)
        description = "";
      actionForm.setAttribute("description", description);
      // The text key is shown as "name" because the save action writes "name" back into TEXTKEY.
      actionForm.setAttribute("name", portalBean.getTextKey());
    }
    return null;
  }

  /**
   * Nothing is done after loading.
   */
  @Override
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception
  {
    return null;
  }
}
