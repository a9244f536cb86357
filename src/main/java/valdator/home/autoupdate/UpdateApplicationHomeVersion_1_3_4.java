/*
 * Runs one update step that passes ScriptEditor.xml from the home_application_version_1_3_4 folder
 * to InstallUtil.parseDocument with the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_4
 */

public class UpdateApplicationHomeVersion_1_3_4 implements UpdateApplicationModuleInterface {

    /**
     * With deployPath "/opt/app" the file read is
     * /opt/app/roi.ear/autoupdate/xml/home_application_version_1_3_4/ScriptEditor.xml.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // ScriptEditor.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_4/ScriptEditor.xml");

    }
}
