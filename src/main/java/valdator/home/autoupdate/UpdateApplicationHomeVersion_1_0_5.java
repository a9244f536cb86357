/*
 * Runs one update step: reads App-desk4webTools.xml from the home_application_version_1_0_5/home
 * folder with a single InstallUtil.parseDocument call.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_5 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // The name matches a file read by the 1_0_4 class, but the folder differs, so the two
        // calls point at separate files.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_5/home/" + "App-desk4webTools.xml");
    }
}
