/*
 * Imports this version's ImageMetaData.xml through InstallUtil.parseDocument, with the deploy path
 * locating the file inside the ear. Failures are printed to standard error and rethrown to the
 * caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

@SuppressWarnings("unused")
public class UpdateApplicationRoyiVersion_5_4_1 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        try {
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_4_1/ImageMetaData.xml");

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
