/*
 * Applies the reporting module's 1.0.0 update by passing two XML files from that version's
 * autoupdate folder to InstallUtil.parseDocument in turn.
 */
package valdator.reporting.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationReportingVersion_1_0_0 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();

        // An exception here leaves runUpdate at once, so the web service file below is not parsed.
        iu.parseDocument(sessionController, "/dummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/reportingmodule_application_version_1_0_0/" + "UpdateRegisterSampleReportSettings.xml");
        iu.parseDocument(sessionController, "/dummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/reportingmodule_application_version_1_0_0/" + "RegisterReportWebservices.xml");
    }
}
