/*
 * Runs one update step: hands Module.xml from the home_application_version_1_0_9 folder to
 * InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_9 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // The name is the singular Module.xml, not the Modules.xml used for 1_0_8, so the file in
        // this folder must carry exactly this name.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_9/" + "Module.xml");
    }
}
