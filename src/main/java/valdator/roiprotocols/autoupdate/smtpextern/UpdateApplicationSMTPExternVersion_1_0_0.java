/*
 * Processes one XML file, CreateSmtpExternSettings.xml from the application_version_1_0_0 folder
 * of the SMTP extern autoupdate tree, through InstallUtil.parseDocument with the supplied
 * SessionController, letting any exception propagate.
 */
package valdator.roiprotocols.autoupdate.smtpextern;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMTPExternVersion_1_0_0 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_smtpextern/"
                + "application_version_1_0_0/CreateSmtpExternSettings.xml");
    }

}
