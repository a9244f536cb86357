/*
 * Runs one update step that parses the file "710 MailEditor.xml" from the
 * home_application_version_1_2_6 folder of the deployed archive via InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_6
 */

public class UpdateApplicationHomeVersion_1_2_6 implements UpdateApplicationModuleInterface {

    /**
     * The file name contains a space, so the built path contains it too; nothing here escapes or
     * quotes it.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // 710 MailEditor.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_6/710 MailEditor.xml");

    }
}
