/*
 * Runs one update step that parses Launcher.xml from the home_application_version_1_3_3 folder of
 * the deployed archive via InstallUtil.parseDocument, using the session passed in.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_3
 */

public class UpdateApplicationHomeVersion_1_3_3 implements UpdateApplicationModuleInterface {

    /**
     * The method returns nothing; any failure is reported only as a thrown exception.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // Launcher.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_3/Launcher.xml");

    }
}
