/*
 * Runs one update step: reads Module.xml from the home_application_version_1_1_1 folder through
 * one InstallUtil.parseDocument call.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_1 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // Exceptions are declared but not caught, so whatever parseDocument throws reaches the
        // caller of runUpdate.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_1/" + "Module.xml");
    }
}
