/*
 * Runs one update step parsing Resumable.xml and then Upload.xml from the
 * home_application_version_1_3_1 folder of the deployed archive through InstallUtil.parseDocument.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_1_3_1
 */

public class UpdateApplicationHomeVersion_1_3_1 implements UpdateApplicationModuleInterface {

    /**
     * With deployPath "/srv", the first path is
     * /srv/roi.ear/autoupdate/xml/home_application_version_1_3_1/Resumable.xml; if that parse
     * throws, Upload.xml is not parsed.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // Resumable.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_1/Resumable.xml");

        // Upload.xml
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_1_3_1/Upload.xml");

    }
}
