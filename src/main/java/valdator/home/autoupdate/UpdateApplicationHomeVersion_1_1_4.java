/*
 * Imports six XML files from the home_application_version_1_1_4 folder through one shared
 * InstallUtil, from BrickEditor.xml through DeleteTitles.xml, in the order listed. The calls run
 * strictly in sequence, and the first exception aborts the rest and leaves runUpdate.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_4 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // Every call passes the same session and fixed folder arguments; only the file name after
        // the version folder changes.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_4/" + "BrickEditor.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_4/" + "BrickTextEditor.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_4/" + "MainViewTextEditor.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_4/" + "MainViewHTMLEditor.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_4/" + "Preview.xml");
        // DeleteTitles.xml is read last, after the five editor and preview files, so it runs only
        // once all of them have returned without an exception.
        iu.parseDocument(sessionController, "/DummyFolder", "", deployedPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_1_4/" + "DeleteTitles.xml");
    }
}
