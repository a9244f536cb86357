/*
 * Runs the 4.4.7 step by passing two autoupdate XML files to one InstallUtil instance, MetaDb.xml
 * first and then PAI_DownloadTicketCreate.xml; the calls run in sequence, so an exception from the
 * first skips the second.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_4_7 implements UpdateApplicationModuleInterface {
    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        // ---- Eintrag der MetaDb ----
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_4_7/MetaDb.xml");

        // ---- PAI erstellen ----
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_4_7/PAI_DownloadTicketCreate.xml");
    }

}
