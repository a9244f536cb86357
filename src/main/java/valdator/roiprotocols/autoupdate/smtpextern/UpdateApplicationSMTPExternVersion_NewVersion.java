/*
 * Runs two SMTP extern XML files from the application_version_NewVersion folder through
 * InstallUtil.parseDocument, sharing one InstallUtil and the given SessionController.
 */
package valdator.roiprotocols.autoupdate.smtpextern;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMTPExternVersion_NewVersion implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_smtpextern/"
                + "application_version_NewVersion/CreateVersionObjectSmtpExtern.xml");

        // Reached only when the version-object file parses without throwing; an exception there
        // propagates and skips this settings file.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_smtpextern/"
                + "application_version_NewVersion/CreateSmtpExternSettings.xml");
    }

}
