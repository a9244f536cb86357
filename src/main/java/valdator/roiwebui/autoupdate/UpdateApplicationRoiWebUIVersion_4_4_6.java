/*
 * Runs the 4.4.6 step of the web UI module update by handing the path of PAI_SearchRefinement.xml,
 * relative to the deploy root, to InstallUtil.parseDocument together with the session controller,
 * /DummyFolder and deployPath.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_4_6 implements UpdateApplicationModuleInterface {
    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        // ---- PAI erstellen ----
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_4_6/PAI_SearchRefinement.xml");

    }

}
