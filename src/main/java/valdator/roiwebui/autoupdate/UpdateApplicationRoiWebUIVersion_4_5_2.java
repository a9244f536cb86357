/*
 * Runs the 4.5.2 step by passing French.xml to InstallUtil.parseDocument with the session
 * controller and /DummyFolder; the file path is given relative to the deploy root, which is passed
 * separately as the third argument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Updatet das franzoesische Sprachpaket
 */
public class UpdateApplicationRoiWebUIVersion_4_5_2 implements UpdateApplicationModuleInterface {

    public UpdateApplicationRoiWebUIVersion_4_5_2() {
    }

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_5_2/French.xml");
    }

}
