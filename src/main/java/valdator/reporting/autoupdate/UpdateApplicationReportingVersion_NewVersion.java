/*
 * Runs the reporting module's newversion update by passing three XML files from the newversion
 * autoupdate folder under the deploy path to InstallUtil.parseDocument, in a fixed sequence.
 */
package valdator.reporting.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationReportingVersion_NewVersion implements UpdateApplicationModuleInterface {
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        InstallUtil iu = new InstallUtil();
        // Parsed first; nothing is caught, so a failure in any of these calls stops runUpdate and
        // skips the documents after it.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/reportingmodule_application_newversion/" + "CreateVersionObject.xml");
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/reportingmodule_application_newversion/" + "RegisterSampleReportSettings.xml");
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/reportingmodule_application_newversion/" + "RegisterProjectTimeReportSettings.xml");
    }
}
