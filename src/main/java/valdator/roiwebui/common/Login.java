/*
 * Keeps one Login object per HTTP session, which holds a SessionController opened with a fixed
 * credential object tagged with the module info "Login".
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import javax.servlet.http.HttpServletRequest;

public class Login {

	private SessionController sessionController = null;

	/**
	 * Looks the object up in the session under the class name; on the first call it builds it,
	 * connects via init and stores it, so later calls in that session reuse the same connection.
	 */
	public static Login getInstance(HttpServletRequest request) throws Exception {
		Login ac = (Login) WebHelper.getSession(request).getAttribute(Login.class.getName());
		if (ac == null) {
			ac = new Login();
			ac.init();
			WebHelper.getSession(request).setAttribute(Login.class.getName(), ac);
		}
		return ac;
	}

	/**
	 * Connects immediately; getSessionController returns null until this has run.
	 */
	public void init() throws Exception {

		CredentialObject co = new CredentialObject();
		co.setUserName("roi");
		co.setPassWord("<password>");
		co.setModulInfo("Login");

		sessionController = SessionController.connect(co);
	}

	public SessionController getSessionController() {
		return sessionController;
	}
}
