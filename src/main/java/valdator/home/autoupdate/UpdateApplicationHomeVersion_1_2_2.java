/*
 * Runs one update step: reads BuiltIn.xml from the home_application_version_1_2_2 folder.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_2_2 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // deployedPath is joined as given, so "/opt/d" yields
        // "/opt/d/roi.ear/autoupdate/xml/home_application_version_1_2_2/BuiltIn.xml".
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_2/" + "BuiltIn.xml");
    }
}
