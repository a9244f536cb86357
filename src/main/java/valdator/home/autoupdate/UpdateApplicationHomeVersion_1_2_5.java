/*
 * Runs one update step that passes Details-PDFView.xml, located under deployPath in the
 * home_application_version_1_2_5 folder, to InstallUtil.parseDocument with the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_2_5
 */

public class UpdateApplicationHomeVersion_1_2_5 implements UpdateApplicationModuleInterface {

    /**
     * The path is joined with a leading "/roi.ear", so a trailing slash on deployPath yields a
     * doubled slash.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // Details-PDFView.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_2_5/Details-PDFView.xml");

    }
}
