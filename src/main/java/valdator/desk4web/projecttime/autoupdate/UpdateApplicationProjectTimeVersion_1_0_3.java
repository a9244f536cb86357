/*
 * Applies D4wProjectTimeStatusOptionList.xml from the version_1_0_3 folder in one parseDocument
 * call, and any exception passes out to the caller of runUpdate.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_3 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // The parent argument is the same /dummyFolder placeholder that the earlier updates pass.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_3/" + "D4wProjectTimeStatusOptionList.xml");

    }
}
