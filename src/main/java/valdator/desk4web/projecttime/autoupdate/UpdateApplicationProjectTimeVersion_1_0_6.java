/*
 * Sets up the Project Time report: it applies CreateProjectTimeReportSettings.xml, calls
 * createFullpath for the report folder and its images subfolder, then uploads a logo image, a
 * compiled JasperReports sub-report and a report source file from the version_1_0_6 folder. Any
 * failing step ends runUpdate with the rest undone.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

/**
 * Upload Jasper-file
 */

public class UpdateApplicationProjectTimeVersion_1_0_6 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath
                + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_6/" + "CreateProjectTimeReportSettings.xml");

        // Both folders are created before the uploads below, which name them as their target
        // paths.
        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        rfs.createFullpath("/valdator/roi/Reports/ProjectTime");
        rfs.createFullpath("/valdator/roi/Reports/ProjectTime/images");

        // For deployPath "/srv" the source is
        // /srv/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_6/valdator_logo.gif.
        iu.uploadFile(sessionController, deployPath + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_6/"
                + "valdator_logo.gif", "/valdator/roi/Reports/ProjectTime/images");

        iu.uploadFile(sessionController, deployPath + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_6/"
                + "ProjectTimeSubReport.jasper", "/valdator/roi/Reports/ProjectTime");

        iu.uploadFile(sessionController, deployPath + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_6/"
                + "ProjectTimeStandardReport.jrxml", "/valdator/roi/Reports/ProjectTime");
    }
}
