/*
 * Applies the reporting module's 1.0.1 update by passing one XML file, from that version's
 * autoupdate folder under the deploy path, to InstallUtil.parseDocument.
 */
package valdator.reporting.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationReportingVersion_1_0_1 implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();

        // Exceptions from parsing pass uncaught to the caller.
        iu.parseDocument(sessionController, "/dummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/reportingmodule_application_version_1_0_1/" + "RegisterReportWebservices.xml");
    }
}
