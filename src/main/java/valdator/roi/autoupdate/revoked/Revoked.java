/*
 * Supplies an update module whose runUpdate does nothing, so any update descriptor naming this
 * class runs without touching the session or deploy directory.
 */
package valdator.roi.autoupdate.revoked;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

public class Revoked implements UpdateApplicationModuleInterface {

	/**
	 * @see UpdateApplicationModuleInterface#runUpdate(SessionController, String)
	 */
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	}
}
