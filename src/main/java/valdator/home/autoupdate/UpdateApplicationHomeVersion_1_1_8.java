/*
 * Imports seven XML files from home_application_version_1_1_8 in a fixed sequence through one
 * InstallUtil. BrickDetailList.xml comes first, then the two BuiltIn files, then the four List
 * files. An exception stops the sequence at that file and propagates out of runUpdate, so the
 * remaining files stay unread.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_8 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // The same file name is read again from the 1_1_9 folder, but each path points only into
        // its own version folder.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "BrickDetailList.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "BuiltInNotes.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "BuiltInWorkflowActivity.xml");
        // The four List files follow the two BuiltIn files, and the order of these lines is the
        // only order of import, so an inserted file runs exactly where it is placed.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "ListIcons.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "ListItems.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "ListItemsBricks.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_8/" + "ListOverlayIcons.xml");
    }
}
