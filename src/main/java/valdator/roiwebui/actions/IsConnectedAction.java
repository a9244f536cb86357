/*
 * Answers a keep-alive request. It first checks for session timeout, then marks the session
 * controller as connected and, when the HTTP session carries an SSO session id, reads that id from
 * the per-login SSO cache so the entry stays in use. It then forwards to the showIsConnected view.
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

public class IsConnectedAction extends Action {

  public org.apache.struts.action.ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {

    try {

      ActionForward af = null;
      RoiWebUILogin login = RoiWebUILogin.getInstance(request);
      // A non-null forward means the session check failed, and it is returned unchanged.
      ActionForward actionForward = login.checkSessionTimeOut(mapping);

      if (actionForward == null) {

        login.getSessionController().isConnected(true);
        
        String ssoSessionId = (String)WebHelper.getSession(request).getAttribute("ssoSessionId");
        // Sessions without an SSO id skip the cache step entirely.
        if (ssoSessionId != null) {
            String loginIdent = login.getLoginIdent();
            // The cache is chosen per login ident, with its name being "GlobalSSOCache_" followed
            // by that ident.
            GenericCache gc = GenericCache.getInstance("GlobalSSOCache_" + loginIdent);
            gc.get(ssoSessionId); // Just to keep it alive
            System.err.println("Kept SSOSession Alive");
        }

        actionForward = mapping.findForward("showIsConnected");
      }

      return actionForward;
    }
    catch (Exception any) {
      any.printStackTrace(System.err);
      // On failure, the stack trace is logged and null is returned instead of an error page.
      return null;
    }

  }

}
