/*
 * Runs one update step that parses two XML files from the deployed archive's
 * home_application_version_1_2_4 folder, one after the other, each through
 * InstallUtil.parseDocument with the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_4
 */

public class UpdateApplicationHomeVersion_1_2_4 implements UpdateApplicationModuleInterface {

    /**
     * The calls run in order; if the first throws, the exception leaves runUpdate and
     * Details-Preview.xml is not parsed.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // Details-Main-Preview.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_4/Details-Main-Preview.xml");

        // Details-Preview.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_4/Details-Preview.xml");

    }
}
