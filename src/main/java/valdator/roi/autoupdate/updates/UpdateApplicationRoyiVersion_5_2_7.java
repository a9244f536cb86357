/*
 * Imports the version's metadb.xml definition through InstallUtil.parseDocument, with the deploy
 * path locating the file inside the ear. Any exception reaches the caller unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_2_7 implements UpdateApplicationModuleInterface {


    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_2_7/metadb.xml");

    }

}
