/*
 * Saves one web UI user setting for the logged-in user and mirrors it in the HTTP session. The
 * profile keyword is "valdator.roiwebui." plus the form's key, under the "webui" application. An
 * existing profile entry is updated and a missing one is created, and both go through a
 * transaction. The session then holds the value under the key without the prefix. On success it
 * forwards to "saved", and on an exception it logs and returns null.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiwebui.actionforms.SaveParamsActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveParamsAction extends Action {

	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response
	)
			throws IOException, ServletException {
		
		try
		{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);	
			ActionForward af = login.checkSessionTimeOut(mapping);
			
			if(af != null) {
				// A timed-out session returns here, before anything is read or written.
				return af;
			}
			
			SessionController sessionController = login.getSessionController();
			
			SaveParamsActionForm actionForm = (SaveParamsActionForm)form;
			
			AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
			// Example: keyIdent "pageSize" looks up and stores the keyword
			// "valdator.roiwebui.pageSize".
			AppUserProfileObjectClientBean aupocb = sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui." + actionForm.getKeyIdent());
			
			boolean create = true;
			if(aupocb != null) {
				// Binding the facade to the found profile object makes update() change that entry
				// rather than create a second one.
				auposf.setGlobalObject(aupocb);
				create = false;
			}
			String value = actionForm.getValue();
			
			// Transactional mode is switched on before the setters and the create or update call.
			auposf.setWithTransaction(true);

			auposf.setValue(value);
			auposf.setKeyword("valdator.roiwebui." + actionForm.getKeyIdent());
			auposf.setApplication("webui");
			auposf.setDirectoryUserObject(sessionController.getLoginUser());
			
			if(create) {
				auposf.create();
			}
			else {
				auposf.update();
			}
			
			// The session copy uses the bare key, so later session reads see the new value without
			// the profile having to be fetched again.
			WebHelper.getSession(request).removeAttribute(actionForm.getKeyIdent());
			WebHelper.getSession(request).setAttribute(actionForm.getKeyIdent(), value); 
			
			af = mapping.findForward("saved");
			
			return af;
		} 
		catch (Exception e) {
			e.printStackTrace(System.err);
		} 
		
		return null;
	}

}
