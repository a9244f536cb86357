/*
 * Reads Libraries.xml and then DetailList-Init.xml from the home_application_version_1_2_0 folder
 * through one InstallUtil instance.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_2_0 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_0/" + "Libraries.xml");
        // DetailList-Init.xml is read after Libraries.xml, and only if that first call returns
        // without an exception.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_0/" + "DetailList-Init.xml");
    }
}
