/*
 * Runs one update step: builds the path of Details-Init.xml under the deployed archive and passes
 * it, with the caller's session, to InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_3
 *  <p/>
 *  Changes:
 *          Add Details-Init.xml
 */

public class UpdateApplicationHomeVersion_1_2_3 implements UpdateApplicationModuleInterface {

    /**
     * With deployPath "/opt/app" the path is
     * /opt/app/roi.ear/autoupdate/xml/home_application_version_1_2_3/Details-Init.xml.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // Details-Init.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_3/Details-Init.xml");

    }
}
