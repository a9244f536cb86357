/*
 * Runs one update step: passes MetaDb.xml from the home_application_version_1_0_1/home folder
 * under deployedPath to InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_1 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // Nothing here catches exceptions, so whatever parseDocument throws propagates out of
        // runUpdate to its caller.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_1/home/" + "MetaDb.xml");
    }
}
