/*
 * Reads BrickDetailList.xml, ListIcons.xml and ListItems.xml from the
 * home_application_version_1_1_9 folder, in that order, through one InstallUtil.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_9 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // All three names also appear among the 1_1_8 files, but these paths point into the 1_1_9
        // folder, so they are separate files that must exist there.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_9/" + "BrickDetailList.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_9/" + "ListIcons.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_9/" + "ListItems.xml");
    }
}
