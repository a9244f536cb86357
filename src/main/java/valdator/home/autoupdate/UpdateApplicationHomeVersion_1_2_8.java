/*
 * Runs one update step that passes MailPrint.xml from the home_application_version_1_2_8 folder of
 * the deployed archive to InstallUtil.parseDocument under the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_8
 */

public class UpdateApplicationHomeVersion_1_2_8 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        // A new InstallUtil is made per call, so nothing from it is kept between runs.
        InstallUtil iu = new InstallUtil();

        // MailPrint.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_8/MailPrint.xml");

    }
}
