/*
 * Runs the 4.4.8 step by passing Languages.xml from this version's autoupdate xml folder to
 * InstallUtil.parseDocument, with /DummyFolder as second argument and deployPath as third.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_4_8 implements UpdateApplicationModuleInterface {
    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_4_8/Languages.xml");
    }

}
