/*
 * Looks up a mail footer for the form's sender address and puts it into the form, then forwards to
 * "appendFooter", but only when the session timeout check does not already supply a forward. The
 * public getFooterText helper is also called by MailObjectMainTabLoadAction when it builds a new
 * mail's default text.
 */
package valdator.roiwebui.editmasks.mailobject.actions;

import valdator.roi.common.utils.MailUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.mailobject.actionforms.MailObjectAppendFooterActionForm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MailObjectAppendFooterAction extends Action{
	
	public ActionForward execute(ActionMapping mapping, 
				 ActionForm form, 
				 HttpServletRequest request, 
				 HttpServletResponse response) throws IOException,ServletException {

		try{
		    RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward from the timeout check is returned unchanged, so the form is only
			// filled while the session is still valid.
			ActionForward actionForward =  login.checkSessionTimeOut(mapping);
			
			if(actionForward == null){
				SessionController sessionController = login.getSessionController();
				MailObjectAppendFooterActionForm actionForm = (MailObjectAppendFooterActionForm)form;
				// Passes withReplace as true, whereas the main tab load passes false for the same
				// lookup.
				String footerText = getFooterText(sessionController, actionForm.getFromAddress(), true);
				actionForm.setFooterText(footerText);
				actionForward = mapping.findForward("appendFooter");
			}			
			return actionForward;
		}catch(Exception e){
			// Any exception is printed to standard error and null is returned as the forward
			// instead of being rethrown.
			e.printStackTrace(System.err);
			return null;
		}
	}	
	
   /**
    * Creates a MailUtils for the given session controller on each call and asks it for the footer
    * of the logged-in user for fromAddress; exceptions reach the caller.
    */
   public String getFooterText(SessionController sessionController, String fromAddress, boolean withReplace ) throws Exception{
	   MailUtils mu = new MailUtils(sessionController);
	   String footerText = mu.getFooterText(sessionController.getLoginUser(),fromAddress,withReplace);
	   return footerText;
   }
}
