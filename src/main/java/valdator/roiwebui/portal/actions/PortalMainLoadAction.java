package valdator.roiwebui.portal.actions;

import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.portal.actionforms.PortalMainActionForm;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Fills the form with twenty iframe names, "iframe0" to "iframe19", then forwards to
 * showPortalMain.
 */
public class PortalMainLoadAction extends Action
{
	/**
	 * show the MainForm
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward
	 * @throws IOException, ServletException
	 */
	public ActionForward execute( ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response )
	           throws IOException, ServletException
	{
		try
		{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);

			// check if session not timed out
			ActionForward actionForward=login.checkSessionTimeOut(mapping);
			// A non-null forward from the timeout check is returned unchanged, so the form is not
			// touched.
			if (actionForward==null)
			{

				PortalMainActionForm actionForm=(PortalMainActionForm)form;
				// für jedes iFrame einen Eintrag in der ArrayList anlegen
				ArrayList al=new ArrayList();
				for (int i=0;i<20;i++)
					al.add("iframe"+i);

				actionForm.setIframes(al);
				actionForward=mapping.findForward("showPortalMain");
			}
			return actionForward;

		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
			// Any error yields a null forward after the stack trace is printed.
			return null;
		}
	}
}
