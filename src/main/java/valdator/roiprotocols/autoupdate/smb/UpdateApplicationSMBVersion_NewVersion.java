/*
 * Runs two XML files from the deployment's autoupdate folder through InstallUtil.parseDocument in
 * turn, with the SessionController it is given. The version-object file goes first. If that call
 * throws, the exception leaves runUpdate and the allowed-objects file is never processed.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_NewVersion implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(
                sessionController,
                "/dummyFolder",
                "",
                deployPath
                        + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_NewVersion/CreateVersionObjectSmb.xml");

        iu.parseDocument(
                sessionController,
                "/dummyFolder",
                "",
                deployPath
                        + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_NewVersion/RegisterAllowedSmbObjetcs.xml");
    }

}
