package valdator.roiwebui.editmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The load action of an edit mask tab (EditMaskController TabLoadAction): GenericEditMaskLoadAction
 * calls preLoadTabValues of all tabs, then postLoadTabValues; a forward returned ends the load
 * there.
 */
public interface EditMaskLoadActionInterface {
	public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;

	public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;
}
