/*
 * Reads App-desk4webTools.xml and then PAI-desk4webTools.xml from the version-1_0_4 home folder
 * through one InstallUtil instance.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_4 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // Both calls repeat the same base path and differ only in the trailing file name, so a new
        // file means copying this line and changing that name.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_4/home/" + "App-desk4webTools.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_4/home/" + "PAI-desk4webTools.xml");
    }
}
