/*
 * Runs one update step: passes Browser.xml from the home_application_version_1_0_6/home folder to
 * InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_6 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // As in every call of this kind, the second and third arguments are fixed literals, and
        // only the XML path varies.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_6/home/" + "Browser.xml");
    }
}
