package valdator.roi.autoupdate.common;

import valdator.roi.ejb.common.SessionController;

/**
 * A step of phase 2 of the autoupdate (AutoUpdateApplicationService): it runs once the server is
 * started, on the object model through the system user's session.
 */
public interface UpdateApplicationModuleInterface {

    /**
     * Performs the step.
     * 
     * @param sessionController session of the system user doing the update
     * @param deployPath the deploy folder of the server
     * @throws Exception
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception;
}
