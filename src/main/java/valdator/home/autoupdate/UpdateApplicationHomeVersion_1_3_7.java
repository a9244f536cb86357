/*
 * Runs one update step that parses ThumbnailList.xml from the home_application_version_1_3_7
 * folder of the deployed archive through InstallUtil.parseDocument with the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_7
 */

public class UpdateApplicationHomeVersion_1_3_7 implements UpdateApplicationModuleInterface {

    /**
     * deployPath is joined without a separator check, so a trailing slash on it gives a doubled
     * slash.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // ThumbnailList.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_7/ThumbnailList.xml");

    }
}
