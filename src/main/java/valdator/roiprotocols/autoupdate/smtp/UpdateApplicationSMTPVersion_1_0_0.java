/*
 * Hands one XML file, at a fixed path under deployPath's autoupdate folder for SMTP version 1_0_0,
 * to InstallUtil.parseDocument with the given SessionController; any exception from that call
 * propagates out of runUpdate.
 */
package valdator.roiprotocols.autoupdate.smtp;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMTPVersion_1_0_0 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_smtp/application_version_1_0_0/CreateProtocolACLForSmtp.xml");
    }

}
