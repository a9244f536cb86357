package valdator.roiwebui.tree.common;

import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.tree.common.TreeSessionBean;

/**
 * What the nodes of a tree share while it is built: the session of the user.
 */
public class RoiTreeSessionBean extends TreeSessionBean {
	private SessionController sessionController;

	public SessionController getSessionController() {
		return sessionController;
	}

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}
}
