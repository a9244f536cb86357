/*
 * Disconnects other users' sessions, selected by id, when the current session has admin rights.
 * The Struts action first checks for a session timeout and, if there is one, returns that forward
 * unchanged. Otherwise it splits the form's comma-separated ids, loads each session info object
 * and looks up the matching live SessionController by its session id. It disconnects each
 * controller it finds, then forwards to "finish". Any exception is printed and the action returns
 * null.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.DisconnectSessionActionForm;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DisconnectSessionAction extends Action
{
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
			ActionForward af = null;
	
			// Login Daten
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);

			// Session unterbrochen ?
			ActionForward actionForward = login.checkSessionTimeOut(mapping);

			// A null forward means the login session is still valid; any other value is the
			// timeout forward, which is passed back at 76.
			if (actionForward==null)
			{
				DisconnectSessionActionForm actionForm =
					(DisconnectSessionActionForm) form;
				
				// SessionController
				SessionController sessionController=login.getSessionController();
				
				// Users without admin rights skip the disconnect loop entirely but still reach the
				// "finish" forward.
				if (sessionController.isAdminEnabled())
				{
					actionForm.getObjectIds();
					
					// A null or empty id list means there is nothing to disconnect.
					if (actionForm.getObjectIds()!=null && !actionForm.getObjectIds().equals(""))
					{
						// StringTokenizer skips empty tokens, so "3,,5" yields "3" and "5"; spaces
						// are not trimmed, so " 5" makes new Long throw and the whole action
						// returns null.
						for (StringTokenizer stt = new StringTokenizer(actionForm.getObjectIds(), ","); stt.hasMoreElements();)
						{
							String objectId=(String) stt.nextElement();

							// The id names a session info object rather than a session; its
							// getSiSessionId is what links it to a live controller.
							SessionInfoObjectClientBean sessionInfo= (SessionInfoObjectClientBean) sessionController.getInternalObjectById(new Long(objectId));
								
							SessionController sessionController1 = SessionController.getSessionControllerById(sessionInfo.getSiSessionId());
							// A session id with no registered controller is skipped without
							// output.
							if (sessionController1!=null)
							{
								System.err.println("disconnecting session: " + sessionController1.getSessionId());
								sessionController1.disconnect();
							}
						}
					}
				}

				af = mapping.findForward("finish");
			} // if (actionForward==null)
			else
			{
				af = actionForward;
			}
			return af;

		}
		catch (Exception e)
		{
			// Sessions disconnected before the failure stay disconnected; the caller gets null
			// instead of a forward.
			e.printStackTrace(System.err);
			
	    	return null;
		}
	}
}
