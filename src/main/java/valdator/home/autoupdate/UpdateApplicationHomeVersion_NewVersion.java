/*
 * Runs one update step that parses two XML files from the home_application_version_newversion
 * folder: CreateHomeVersionObject.xml, passed the folder "/Administration/Version/Modul Home",
 * then MetaDb.xml from its home subfolder, passed "/DummyFolder". Both go through one InstallUtil
 * with the caller's session.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 *  UpdateApplicationHomeVersion_NewVersion
 *  <p/>
 *  Changes:
 *          Update Meta-Db
 */

public class UpdateApplicationHomeVersion_NewVersion implements UpdateApplicationModuleInterface {

    /**
     * If the first parse throws, MetaDb.xml is not parsed.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // CreateHomeVersionObject.xml
        iu.parseDocument(sessionController, "/Administration/Version/Modul Home", "",
                deployPath + "/roi.ear/autoupdate/xml/" + "home_application_version_newversion/" + "CreateHomeVersionObject.xml");

        // MetaDb.xml
        iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/"
                + "home_application_version_newversion/home/" + "MetaDb.xml");

    }
}
