package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_1 implements UpdateApplicationModuleInterface
{

    /**
     * If the menu update throws, the file structure below is never created.
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // a dummy parent-path is added to the fixed path. the path is fixed in
        // the xml-file
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_1/" + "UpdatePullDownMenuProjectTimeFolder.xml");

        // Unlike the menu update, this call passes a real parent path, /valdator/roi/ProjectTime,
        // instead of a dummy.
        iu.parseDocument(sessionController, "/valdator/roi/ProjectTime", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_1/" + "CreateD4wProjectTimeFileStructure.xml");

    }
}
