/*
 * Fills the edit form for a property entry object before its main tab is shown. Like the bundle
 * load action, it sets path information, checks edit access and copies the name and description.
 * It also turns the entry's typed value into a single text value plus a dataType label, which the
 * save action reads back.
 */
package valdator.roiwebui.editmasks.metadbpropertyentryobject.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MetaDbPropertyEntryObjectMainTabLoadAction implements EditMaskLoadActionInterface {

  public MetaDbPropertyEntryObjectMainTabLoadAction() {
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
      // objectIds must hold a single numeric id, because it is parsed as one Long.
      globalObject = sessionController.getGlobalObjectById(new Long(objectId));

      // check access
      actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId,
          "valdator.roiwebui.editmask.folder.NoAccess");
      if (actionForward != null) {
        return actionForward;
      }

      String description = globalObject.getDescription();
      if (description == null) {
        description = "";
      }
      actionForm.setAttribute("description", description);
      actionForm.setAttribute("name", globalObject.getName());

      // The cast assumes the id names a property entry object, and any other object type throws
      // ClassCastException.
      MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) globalObject;
      String value = "";
      // Array elements are joined with "||", so {"a", "b", "c"} becomes "a||b||c". The save action
      // splits on the same token.
      if (entry.getEntryDataType() == 64L) {
        String[] sArr = entry.getStringArrayValue();
        String delim = "";
        int len = sArr.length;
        for (int i = 0; i < len; i++) {
          value += delim + sArr[i];
          delim = "||";
        }
        actionForm.setAttribute("dataType", "StringArray");
      } else if (entry.getEntryDataType() == 1L) {
        // A null string value is passed on unchanged.
        value = entry.getStringValue();
        actionForm.setAttribute("dataType", "String");
      } else if (entry.getEntryDataType() == 4096L) {
        value = entry.getContentString();
        actionForm.setAttribute("dataType", "Content");
      } else if (entry.getEntryDataType() == 8192L) {
        // encrypted values are not shown
        value = "";
        actionForm.setAttribute("dataType", "Encrypted");
      }

      // For a type code not matched above, the value stays empty and no dataType attribute is set.
      actionForm.setAttribute("propertyValue", value);
    }

    return null;
  }

  @Override
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping)
      throws Exception {

    return null;
  }

}
