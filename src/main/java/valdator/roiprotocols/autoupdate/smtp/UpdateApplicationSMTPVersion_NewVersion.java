/*
 * Feeds the SMTP version-object XML from the application_version_NewVersion autoupdate folder into
 * InstallUtil.parseDocument with the given SessionController. Exceptions from that call propagate
 * unchanged.
 */
package valdator.roiprotocols.autoupdate.smtp;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMTPVersion_NewVersion implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/roiprotocols_smtp/application_version_NewVersion/CreateVersionObjectSmtp.xml");
    }

}
