package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The save action of an edit mask tab (EditMaskController TabSaveAction): GenericEditMaskSaveAction
 * calls preSaveTabValues of all tabs, then postSaveTabValues; a forward returned ends the save
 * there.
 */
public interface EditMaskSaveActionInterface {
	public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;

	public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;
}
