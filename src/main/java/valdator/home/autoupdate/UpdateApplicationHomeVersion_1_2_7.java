/*
 * Runs one update step that parses two XML files from the home_application_version_1_2_7 folder,
 * 710 MailEditor.xml then MailEditorBrick.xml, each via InstallUtil.parseDocument with the same
 * session and InstallUtil instance.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_7
 */

public class UpdateApplicationHomeVersion_1_2_7 implements UpdateApplicationModuleInterface {

    /**
     * An exception from the first parse ends runUpdate before the second runs.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // 710 MailEditor.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_7/710 MailEditor.xml");

        // MAILEDITORBRICK
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_7/MailEditorBrick.xml");

    }
}
