package valdator.roiwebui.viewmasks.common;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The load action of a view mask tab (ViewMaskController TabLoadAction): GenericViewMaskLoadAction
 * calls loadTabValues of each tab shown; a forward returned ends the load there.
 */
public interface ViewMaskLoadActionInterface {
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm,
			HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception;
}
