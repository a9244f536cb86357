/*
 * Runs one update step that parses three XML files from the home_application_version_1_3_0 folder
 * in a fixed order: 700 MailViewer.xml, 710 MailEditor.xml, then MailViewer.xml. Each goes through
 * the same InstallUtil with the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_0
 */

public class UpdateApplicationHomeVersion_1_3_0 implements UpdateApplicationModuleInterface {

    /**
     * Any exception stops the sequence, leaving the files after the failing one unparsed.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // 700 MailViewer.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_0/700 MailViewer.xml");

        // 710 MailEditor.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_0/710 MailEditor.xml");

        // MAILVIEWER
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_0/MailViewer.xml");

    }
}
