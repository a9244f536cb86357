/*
 * Prepares the parameter access identifier main tab before it is shown. When the form carries
 * object ids, preLoadTabValues loads the object for the first id and asks EditMaskHelper to check
 * edit access. If access is denied it returns the helper's forward; otherwise it copies the
 * object's description into the form's "description" attribute. Without ids nothing is loaded, and
 * postLoadTabValues does no work.
 */
package valdator.roiwebui.editmasks.parameteraccessidentifier.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ParameterAccessIdentifierMainTabLoadAction implements EditMaskLoadActionInterface {

	public ParameterAccessIdentifierMainTabLoadAction() {
		super();
	}

	/* (non-Javadoc)
	 * @see valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#preLoadTabValues(valdator.roiwebui.editmasks.common.EditMaskContext, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, javax.servlet.http.HttpServletRequest, valdator.roi.ejb.common.SessionController, org.apache.struts.action.ActionMapping)
	 */
  public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
  	ActionForward actionForward = null;
    
  	// With no object ids, as when a new object is being created, the form is left unchanged and
  	// null is returned.
  	if (actionForm.getObjectIds() != null) {
	    String objectId = actionForm.getObjectIds();
	    // Objekt über die Id holen
	    GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId.split(",")[0].trim()));
	
	    EditMaskHelper editMaskHelper = new EditMaskHelper();
	    // The whole id string, not only the first id, is handed to the access check together with
	    // the message key used on denial.
	    actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId, "valdator.roiwebui.editmask.parameteraccessidentifier.NoAccess");
	    // A non-null forward means access was refused, so loading stops before the description is
	    // set.
	    if (actionForward != null) return actionForward;
  	
	    // Default Wert für Beschreibungstext
	    String description = globalObject.getDescription();
	    // A null description becomes "", so the form attribute always holds a string.
	    if (description == null) description = ""; // damit wirklich ein Wert vorhanden ist
	    actionForm.setAttribute("description", description);
	  }
  	
  	// Null is returned both after a successful load and when there are no ids; only a refused
  	// access check yields a forward.
  	return null;
  }

  /* (non-Javadoc)
   * @see valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface#postLoadTabValues(valdator.roiwebui.editmasks.common.EditMaskContext, valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm, javax.servlet.http.HttpServletRequest, valdator.roi.ejb.common.SessionController, org.apache.struts.action.ActionMapping)
   */
  public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    // No post-load work is needed for this tab.
    return null;
  }
}
