/*
 * Feeds four XML files from the version-1_0_3 home folder to InstallUtil.parseDocument one after
 * another: ActiveFolder.xml first, then its App-, MetaDb- and PAI- prefixed variants. One
 * InstallUtil instance serves all four calls, and the first exception skips the rest.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_3 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // The order of these lines is the only order of import, so an inserted file runs exactly
        // where it is placed.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_3/home/" + "ActiveFolder.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_3/home/" + "App-ActiveFolder.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_3/home/" + "MetaDb-ActiveFolder.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_3/home/" + "PAI-ActiveFolder.xml");
    }
}
