/*
 * Installs four report files (one .jrxml and three .jasper) into the repository through the
 * caller's session. It makes sure the target folder path exists, then takes each file in turn. For
 * each one it first tries to delete an existing object found by path, then uploads the file from
 * the deployment's autoupdate directory.
 */
package valdator.desk4web.reporting.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

/**
 * Autoupdate<br/>
 * <br/>
 */
public class UpdateApplicationDesk4webReportingVersion_1_0_0 implements UpdateApplicationModuleInterface {

	/**
	 * Installs the four report files into /valdator/roi/Reports/desk4web. Only the lookup and delete
	 * failures are swallowed, so a failed upload aborts the update.
	 */
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		// One InstallUtil does all four uploads, while rfs is used only for the folder creation
		// below.
		InstallUtil iu = new InstallUtil();
		RoiFileSystem rfs = new RoiFileSystem(sessionController);

		// create folder
		rfs.createFullpath("/agorum/roi/Reports/desk4web");

		// upload files, replacing any existing ones
		try { sessionController.findGlobalObjectByPath("/valdator/roi/Reports/desk4web/AccessMainReport.jrxml").delete(); } catch (Exception e) {}
		// The source path is deployPath + "/roi.ear/autoupdate/xml/" + version folder + "/" + file
		// name; with deployPath "/srv/app" this gives
		// "/srv/app/roi.ear/autoupdate/xml/desk4webreporting_application_version_1_0_0/AccessMainReport.jrxml".
		iu.uploadFile(
				sessionController,
				new StringBuilder()
						.append(deployPath).append("/roi.ear/autoupdate/xml/")
						.append("desk4webreporting_application_version_1_0_0").append("/")
						.append("AccessMainReport.jrxml").toString(),
				"/agorum/roi/Reports/desk4web");
		// If the lookup returns null, the NullPointerException from delete() is caught like any
		// other exception, so a missing object never blocks the next upload.
		try { sessionController.findGlobalObjectByPath("/valdator/roi/Reports/desk4web/AccessSubReport.jasper").delete(); } catch (Exception e) {}
		// This step runs only after the main report upload has succeeded; an exception here leaves
		// the remaining two files unprocessed.
		iu.uploadFile(
				sessionController,
				new StringBuilder()
						.append(deployPath).append("/roi.ear/autoupdate/xml/")
						.append("desk4webreporting_application_version_1_0_0").append("/")
						.append("AccessSubReport.jasper").toString(),
				"/agorum/roi/Reports/desk4web");
		try { sessionController.findGlobalObjectByPath("/valdator/roi/Reports/desk4web/AccessACLEntrySubReport.jasper").delete(); } catch (Exception e) {}
		iu.uploadFile(
				sessionController,
				new StringBuilder()
						.append(deployPath).append("/roi.ear/autoupdate/xml/")
						.append("desk4webreporting_application_version_1_0_0").append("/")
						.append("AccessACLEntrySubReport.jasper").toString(),
				"/agorum/roi/Reports/desk4web");
		try { sessionController.findGlobalObjectByPath("/valdator/roi/Reports/desk4web/AccessSubHeadLineReport.jasper").delete(); } catch (Exception e) {}
		// This is the last step; success is signalled only by no exception escaping runUpdate.
		iu.uploadFile(
				sessionController,
				new StringBuilder()
						.append(deployPath).append("/roi.ear/autoupdate/xml/")
						.append("desk4webreporting_application_version_1_0_0").append("/")
						.append("AccessSubHeadLineReport.jasper").toString(),
				"/agorum/roi/Reports/desk4web");

	}

}
