/*
 * Applies D4wProjectTimeReportSample.xml from the version_1_0_4 folder in one parseDocument call;
 * no exception is caught here.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_4 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // A deployPath of "/srv" yields
        // /srv/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_4/D4wProjectTimeReportSample.xml.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_4/" + "D4wProjectTimeReportSample.xml");

    }
}
