/*
 * Reads BrickScriptEditor.xml and then MainViewScriptEditor.xml from the
 * home_application_version_1_1_7 folder through one InstallUtil instance.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_7 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // If this call throws, MainViewScriptEditor.xml is never read, because runUpdate catches
        // nothing.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_7/" + "BrickScriptEditor.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_7/" + "MainViewScriptEditor.xml");
    }
}
