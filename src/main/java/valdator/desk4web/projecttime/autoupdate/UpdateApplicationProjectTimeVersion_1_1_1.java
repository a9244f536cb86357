/*
 * Replaces the two Project Time report files with the copies in the version_1_1_1 folder: after
 * calling createFullpath on the report folder, each file is looked up by its global path, deleted,
 * and then uploaded again.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

/**
 * Upload Jasper-file
 */

public class UpdateApplicationProjectTimeVersion_1_1_1 implements UpdateApplicationModuleInterface
{
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        RoiFileSystem rfs = new RoiFileSystem(sessionController);
        rfs.createFullpath("/valdator/roi/Reports/ProjectTime");

        // delete existing reports
        try
        {
        	// Any exception from the lookup or the delete is discarded, so the upload below still
        	// runs when no old copy was found or removed.
        	sessionController.findGlobalObjectByPath("/valdator/roi/Reports/ProjectTime/ProjectTimeSubReport.jasper").delete();
        } catch (Exception e) {}

        iu.uploadFile(sessionController, deployPath + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_1_1/"
                + "ProjectTimeSubReport.jasper", "/valdator/roi/Reports/ProjectTime");

        // delete existing reports
        try
        {
        	// Same pattern for the standard report source, handled after the sub-report.
        	sessionController.findGlobalObjectByPath("/valdator/roi/Reports/ProjectTime/ProjectTimeStandardReport.jrxml").delete();
        } catch (Exception e) {}

        iu.uploadFile(sessionController, deployPath + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_1_1/"
                + "ProjectTimeStandardReport.jrxml", "/valdator/roi/Reports/ProjectTime");
    }
}
