/*
 * Passes the SMTP settings XML from the application_version_1_0_1 autoupdate folder to
 * InstallUtil.parseDocument, using the caller's SessionController. Exceptions are not caught here
 * and reach the caller.
 */
package valdator.roiprotocols.autoupdate.smtp;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMTPVersion_1_0_1 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_smtp/application_version_1_0_1/CreateSmtpSettings.xml");
    }

}
