/*
 * Runs one update step by passing the session, /dummyFolder, an empty string and one XML file path
 * to a new InstallUtil's parseDocument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_10 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // No slash is added or trimmed, so deployPath /srv yields
        // /srv/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_10/UpdatePullDownMenuRole.xml.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" +
           "roiwebuimodule_application_version_4_1_10/" + "UpdatePullDownMenuRole.xml");            

    }

}
