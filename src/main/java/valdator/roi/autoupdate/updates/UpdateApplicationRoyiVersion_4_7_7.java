/*
 * Runs the 4.7.7 step by having InstallUtil parse UnregisterAllowedMailAttachmentObjects.xml from
 * the 4.7.7 folder, with deployPath and the relative path passed separately and "/DummyFolder" as
 * the folder argument.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_7 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();

        iu.parseDocument(
            sessionController,
            "/DummyFolder",
            deployPath,
            "/roi.ear/autoupdate/xml/royimodule_application_version_4_7_7/UnregisterAllowedMailAttachmentObjects.xml");
    }
}
