/*
 * Runs one update step: hands Modules.xml from the home_application_version_1_0_8 folder to
 * InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_8 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // With deployedPath "/srv/app" the path is
        // "/srv/app/roi.ear/autoupdate/xml/home_application_version_1_0_8/Modules.xml", with no
        // home/ segment.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_8/" + "Modules.xml");
    }
}
