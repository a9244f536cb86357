/*
 * Runs one update step that passes BuiltIn.xml from the home_application_version_1_3_6 folder to
 * InstallUtil.parseDocument, using the session handed in.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_6
 */

public class UpdateApplicationHomeVersion_1_3_6 implements UpdateApplicationModuleInterface {

    /**
     * Exceptions from parsing are not caught here and reach the caller unchanged.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // BuiltIn.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_6/BuiltIn.xml");

    }
}
