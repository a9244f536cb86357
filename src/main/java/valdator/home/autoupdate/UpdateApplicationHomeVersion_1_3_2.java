/*
 * Runs one update step parsing Editor.xml and then ScriptEditor.xml from the
 * home_application_version_1_3_2 folder, each through InstallUtil.parseDocument under the caller's
 * session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_2
 */

public class UpdateApplicationHomeVersion_1_3_2 implements UpdateApplicationModuleInterface {

    /**
     * A null deployPath is not rejected; Java string concatenation turns it into the text "null"
     * at the start of each path.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // Editor.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_2/Editor.xml");

        // ScriptEditor.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_2/ScriptEditor.xml");

    }
}
