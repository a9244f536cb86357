package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.SessionInfoObjectClientBean;

/**
 * Runs after each login (false refuses the login) and before each logout.
 */
public interface LoginLogoutHandler {

   public boolean postLogin(SessionController sessionController, CredentialObject credential,
         SessionInfoObjectClientBean sessionInfo) throws Exception;

   public void preLogout(SessionController sessionController, SessionInfoObjectClientBean sessionInfo) throws Exception;
}
