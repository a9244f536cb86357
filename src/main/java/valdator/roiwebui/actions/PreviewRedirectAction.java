/*
 * Builds a context-relative redirect to a preview action. It uses the module-specific preview
 * action when PreviewHelperGateway reports the preview is installed, and the roiwebui module's own
 * action when it is not. The URL carries the object id, the web service session id and a
 * timestamp. An exception is logged and gives null.
 */
package valdator.roiwebui.actions;

import valdator.roi.preview.PreviewHelperGateway;
import valdator.roiwebui.actionforms.PreviewActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PreviewRedirectAction extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response
	)
			throws IOException, ServletException {
		
		
		try
		{
			ActionForward af = null;
			
			
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			// The form is cast before the timeout check, so a form of the wrong type goes straight
			// to the catch block.
			PreviewActionForm actionForm = (PreviewActionForm)form;
			
			if(actionForward == null) {
				af = new ActionForward();
				af.setName("custom.RedirectToPreview");
				af.setRedirect(true);
				// Context-relative means the path below is resolved against the web application
				// root, not the current Struts module.
				af.setContextRelative(true);
				
				
				PreviewHelperGateway phg = new PreviewHelperGateway();
				
				// Only the module prefix differs between the two branches. The query parameters
				// are built the same way in both.
				if(phg.isPreviewInstalled()) {
					
					// The noCache value is the current time in milliseconds, so each redirect URL
					// is distinct and is not served from a cache.
					af.setPath("/preview_module/previewAction.do?objectId=" + 
								actionForm.getObjectId() + 
								"&transferedWsSessionId=" + 
								login.getSessionController().getWebServiceSessionId()+
								"&noCache=" + new Date().getTime());
				}
				else {
					af.setPath("/roiwebui_module/previewAction.do?objectId=" + 
							actionForm.getObjectId() + 
							"&transferedWsSessionId=" + 
							login.getSessionController().getWebServiceSessionId() +
							"&noCache=" + new Date().getTime());
					
				}
				
			}
			
			// Only the newly built redirect forward is returned.
			return af;
		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
		} 
			
		return null;
	}

}
