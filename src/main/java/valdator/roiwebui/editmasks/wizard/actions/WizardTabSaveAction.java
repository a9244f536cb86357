/*
 * Save hook for wizard tabs that only steers navigation: before a tab is saved it asks for the
 * next wizard step, and it does nothing after the save.
 */
package valdator.roiwebui.editmasks.wizard.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WizardTabSaveAction implements EditMaskSaveActionInterface {

	@Override
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		// Stores the forward name in the shared edit-mask context under the key "Forward". Code
		// reading that key then moves the wizard to the next step.
		editMaskContext.setAttribute("Forward", "Forward.Next");

		// Returning null lets the normal save go on, because this hook only sets the context
		// attribute.
		return null;
	}

	@Override
	public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request,
			SessionController sessionController, ActionMapping mapping) throws Exception {
		// There is no post-save work, so null is returned and the normal flow continues.
		return null;
	}

}
