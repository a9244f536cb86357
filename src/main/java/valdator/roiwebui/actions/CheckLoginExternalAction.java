/*
 * Entry point for external links. If the current login is still connected, it redirects to the
 * portal page with the requested nextAction. If not, it drops the login, keeps nextAction and
 * additionalParam in the session, and shows the external login page.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CheckLoginExternalAction extends Action {
	public static long uniqueId = System.currentTimeMillis();

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		SessionController sessionController = null;
		RoiWebUILogin login = null;
		ActionForward af = null;
		HttpSession session = WebSessionHelper.getSession(request);

		String nextAction = request.getParameter("nextAction");
		String additionalParam = request.getParameter("additionalParam");

		try {
			login = RoiWebUILogin.getInstance(request);
			sessionController = login.getSessionController();
			sessionController.isConnected();
			// additionalParam is appended right after nextAction with no separator added, so any
			// separator has to come from the caller. The noCache timestamp makes every redirect
			// URL different.
			af = new ActionForward(
					"showPortalExternal",
					"/roiwebui_module/executeAction.do"
							+ "?parameterIdentifier=parameter.PortalPage"
							+ "&nextAction=" + nextAction + additionalParam
							+ "&noCache=" + new Date().getTime(), true, true);
		} catch (Exception e) {
			sessionController = null;
			login.removeInstance(request);
			login = null;
			session.setAttribute("nextAction", nextAction);
			session.setAttribute("additionalParam", additionalParam);
			af = mapping.findForward("showExternalLogin");
		}

		return af;
	}
}
