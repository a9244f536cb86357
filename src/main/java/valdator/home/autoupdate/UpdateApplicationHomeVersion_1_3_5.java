/*
 * Runs one update step that parses DashboardDesigner.xml from the home_application_version_1_3_5
 * folder of the deployed archive through InstallUtil.parseDocument under the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_5
 */

public class UpdateApplicationHomeVersion_1_3_5 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        // The InstallUtil is local to this call and used once.
        InstallUtil iu = new InstallUtil();

        // DashboardDesigner.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_5/DashboardDesigner.xml");

    }
}
