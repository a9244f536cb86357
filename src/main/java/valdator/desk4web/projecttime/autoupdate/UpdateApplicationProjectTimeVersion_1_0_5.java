/*
 * Applies a single XML document, UpdateD4wProjectTimeReportSample.xml from the version_1_0_5
 * folder, with the same /dummyFolder parent and empty third argument as the 1_0_4 update.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_5 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_5/" + "UpdateD4wProjectTimeReportSample.xml");
    }
}
