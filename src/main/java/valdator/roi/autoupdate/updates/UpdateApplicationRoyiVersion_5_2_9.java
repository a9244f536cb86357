/*
 * Imports MetaDb-PathDate.xml through InstallUtil.parseDocument, with the deploy path locating the
 * file inside the ear. A parse failure is printed to standard error and then rethrown, so the
 * update runner still sees the error.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

@SuppressWarnings("unused")
public class UpdateApplicationRoyiVersion_5_2_9 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        try {
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_2_9/MetaDb-PathDate.xml");

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
