/*
 * Marks every event assistance entry of the logged-in user as read, optionally after a
 * confirmation box. When the form's ask flag is set, the action shows a message box aimed back at
 * this action's path, and that box's forward is returned. Otherwise, once the session is valid, it
 * calls setEventAssistanceAllRead. It then forwards to "finishClipBoard" with a
 * FinishClipBoardActionForm that asks for the portal tab to be reloaded. Exceptions are printed
 * and yield null.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.EventAssistanceReadAllActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EventAssistanceReadAllAction extends Action
{
    /* (non-Javadoc)
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
	@SuppressWarnings("deprecation")
	@Override
    public ActionForward execute(
        ActionMapping mapping, 
        ActionForm form, 
        HttpServletRequest request, 
        HttpServletResponse response)
        throws IOException, ServletException
    {
    	try
		{
    		// Login Daten
	        RoiWebUILogin login = RoiWebUILogin.getInstance(request);
	
	        // Session unterbrochen ?
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
	        
	        // Action form
	        EventAssistanceReadAllActionForm actionForm = (EventAssistanceReadAllActionForm) form;
	                
	        // Nachfrage
	        if (actionForm.getAsk())
	        {
	        	// Nachfrage
        		MsgBoxHelper msgBoxHelper=new MsgBoxHelper(request, mapping);
	            // This replaces any timeout forward from the check above. The box points at this
	            // same action and passes the portal tab number as a string, with the progress text
	            // key before the question key.
	            actionForward = msgBoxHelper.showAskMsgBox(
	            		"/roiwebui_module/eventAssistanceReadAllAction.do",
	            		"", "", "", "" + actionForm.getPortalTabNumber(),
	            		"valdator.roiwebui.eventassistance.message.ReadAllProgress", 
	            		"valdator.roiwebui.eventassistance.message.ReadAll");		            
	        }        
	        
	        // Reached when the session is valid and no message box forward was set, either because
	        // ask was false or because showAskMsgBox returned null.
	        if (actionForward==null)
	        {
		        // SessionController
		        SessionController sessionController=login.getSessionController();
		        
		        sessionController.setEventAssistanceAllRead();
		
		        // Weiter ins Finish 
		        FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
		        finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
		        finishActionForm.setReloadTab(true);
		        // The finish form reaches the next forward as a request attribute under the name
		        // "FinishClipBoardActionForm", carrying the tab number and the reload request.
		        request.setAttribute("FinishClipBoardActionForm", finishActionForm);
		        
			    actionForward=mapping.findForward("finishClipBoard");
	        }	        
	        return actionForward;
		}
		catch (Exception e)
		{
			// The entries may already be marked read if the failure came after 708; the caller
			// gets null instead of a forward.
			e.printStackTrace(System.err);
			
	    	return null;
		}
    }		
}
