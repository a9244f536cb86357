/*
 * Runs the 4.1.0 step through InstallUtil.parseDocument, but unlike the application-version
 * modules it passes an empty third argument and a full path built from deployPath, with
 * /dummyFolder in lower case.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateRoiWebUIVersion_4_1_0 implements UpdateApplicationModuleInterface {
    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_version_4_1_0/" + "UpdateParameterAccessIdentifier.xml");
    }

}
