/*
 * Load hooks of the single attachment upload tab; neither hook prepares any data, and both return
 * a null forward.
 */
package valdator.roiwebui.minieditmasks.attachmentsingleupload.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AttachmentSingleUploadMainTabLoadAction implements EditMaskLoadActionInterface {

	////////////////////////////////////////////////////
	// öffentliche Methoden
	////////////////////////////////////////////////////
	@Override
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		// The forward stays null and no form attributes are set, so the tab loads with whatever
		// the form already holds.
		ActionForward actionForward = null;
		
		return actionForward;
	}

	@Override
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
		// EditMaskLoadActionInterface requires this hook; it does no work after loading and
		// returns null.
		return null;
	}

}
