/*
 * Makes two parseDocument calls on the version-1_0_2 home folder: first MetaDb-desk4web.xml, then
 * MetaDb-helpwiki.xml, with the same session and fixed arguments.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_0_2 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // The calls run in sequence with no catch, so a failure here leaves runUpdate before the
        // helpwiki file is read.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_2/home/" + "MetaDb-desk4web.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_0_2/home/" + "MetaDb-helpwiki.xml");
    }
}
