/*
 * Runs the 4.5.1 step by passing DownloadAsZIP.xml from this version's autoupdate xml folder to
 * InstallUtil.parseDocument; the explicit no-argument constructor does nothing, so no setup is
 * needed before runUpdate.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_5_1 implements UpdateApplicationModuleInterface {

    public UpdateApplicationRoiWebUIVersion_4_5_1() {
    }

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_5_1/DownloadAsZIP.xml");
    }
}
