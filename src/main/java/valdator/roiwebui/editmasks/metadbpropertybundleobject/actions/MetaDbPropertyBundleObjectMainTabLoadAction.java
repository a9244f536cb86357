/*
 * Fills the edit form for a property bundle object before its main tab is shown. Path information
 * is always set up. When the form carries an object id, the object is fetched, edit access is
 * checked, and its name and description are copied into form attributes. Without an object id the
 * form is left as it is, which is the create case.
 */
package valdator.roiwebui.editmasks.metadbpropertybundleobject.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbPropertyBundleObjectMainTabLoadAction implements EditMaskLoadActionInterface {

  public MetaDbPropertyBundleObjectMainTabLoadAction() {
  }

  @Override
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception {

    ActionForward actionForward = null;
    GlobalObjectClientBean globalObject = null;

    EditMaskHelper editMaskHelper = new EditMaskHelper();

    // set pathinfos
    editMaskHelper.handlePathInfos(sessionController, request, actionForm);

    if (actionForm.getObjectIds() != null) {

      // get the globalobject
      String objectId = actionForm.getObjectIds();
      // objectIds is parsed as one Long here, so a value like "5,6" throws NumberFormatException,
      // whereas the save action takes only the first comma-separated id.
      globalObject = sessionController.getGlobalObjectById(new Long(objectId));

      // check access
      actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId,
          "valdator.roiwebui.editmask.folder.NoAccess");
      // A non-null forward from the access check is returned at once, before any form attribute is
      // set.
      if (actionForward != null) {
        return actionForward;
      }

      String description = globalObject.getDescription();
      // A missing description is shown as an empty string, while the name is copied as it is.
      if (description == null) {
        description = "";
      }
      actionForm.setAttribute("description", description);
      actionForm.setAttribute("name", globalObject.getName());
    }

    return null;
  }

  @Override
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception {

    return null;
  }

}
