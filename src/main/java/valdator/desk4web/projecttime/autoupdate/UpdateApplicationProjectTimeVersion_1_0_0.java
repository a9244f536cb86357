/*
 * Runs the first Project Time module update: it creates one database object from an XML
 * description, then applies three XML documents, each read from the version_1_0_0 folder under
 * deployPath/roi.ear/autoupdate/xml. The steps run in the written order and nothing is caught, so
 * an exception from any step ends runUpdate and leaves the later steps unrun.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_0 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        // One helper instance serves all four steps below.
        InstallUtil iu = new InstallUtil();

        // create d4w-projecttime folder
        iu.createDBObject(sessionController, "D4WPROJECTTIMEFOLDER",
                "", deployPath + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_0/" + "UpdateD4wProjectTimeFolder.xml");

        // a dummy parent-path is added to the fixed path. the path is fixed in
        // the xml-file
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_0/" + "UpdatePullDownMenuProjectTimeToFiles.xml");

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_0/" + "UpdatePullDownMenuProjectTimeToMyFiles.xml");

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_0/" + "CreatePullDownMenuProjectTimeFolder.xml");

    }
}
