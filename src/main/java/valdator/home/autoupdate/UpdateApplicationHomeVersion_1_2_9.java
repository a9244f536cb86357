/*
 * Runs one update step parsing DetailList.xml and then PathBrick.xml from the
 * home_application_version_1_2_9 folder, each through InstallUtil.parseDocument with the caller's
 * session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_9
 */

public class UpdateApplicationHomeVersion_1_2_9 implements UpdateApplicationModuleInterface {

    /**
     * Both calls pass "/DummyFolder" and an empty string as the second and third arguments; only
     * the file path differs.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // DetailList.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_9/DetailList.xml");

        // PATHBRICK
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_9/PathBrick.xml");
    }
}
