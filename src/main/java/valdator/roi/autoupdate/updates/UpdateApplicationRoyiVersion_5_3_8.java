/*
 * Imports the PWC folder definition and then the PWC relations. If the folder document fails, the
 * relations are not attempted, and the exception is printed and rethrown.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

@SuppressWarnings("unused")
public class UpdateApplicationRoyiVersion_5_3_8 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        try {
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_8/MetaDb-PWCFolder.xml");
            iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_3_8/MetaDb-PWCRelations.xml");

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
