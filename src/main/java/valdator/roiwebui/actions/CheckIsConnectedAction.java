/*
 * Answers a keep-alive poll. It triggers the session controller's connection check, and when the
 * HTTP session holds an SSO session id it reads that id from a cache kept per login, so that the
 * entry is touched. Any exception, including a lost connection, leads to showIsNotConnected
 * instead of an error.
 */
package valdator.roiwebui.actions;

import valdator.commons.cache.GenericCache;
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

public class CheckIsConnectedAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		try {
			ActionForward af = null;
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			login.getSessionController().isConnected(true);

			String ssoSessionId = (String) WebHelper.getSession(request).getAttribute("ssoSessionId");
			if (ssoSessionId != null) {
				String loginIdent = login.getLoginIdent();
				// The cache name includes the login ident, so each login has its own SSO cache,
				// and the value read is not used.
				GenericCache gc = GenericCache.getInstance("GlobalSSOCache_" + loginIdent);
				gc.get(ssoSessionId);
				System.err.println("Kept SSOSession Alive: " + ssoSessionId);
			}

			return mapping.findForward("showIsConnected");
		} catch (Exception e) {
			return mapping.findForward("showIsNotConnected");
		}
	}
}
