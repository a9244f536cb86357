/*
 * Sets up the reporting module on an installation through a fixed sequence of steps. It imports
 * XML definitions in order: a version object first, then two structure documents, then a portal
 * menu entry under the Administration menu path. After that it creates the report folder path and
 * uploads four report files into it. Every source file is read from a versioned folder under
 * deployPath.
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
public class UpdateApplicationDesk4webReportingVersion_NewVersion implements UpdateApplicationModuleInterface {

	/**
	 * No step catches exceptions, so a failure stops the update partway and leaves the results of
	 * earlier steps in place.
	 */
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		// A single InstallUtil handles all four XML imports and all four uploads, each call
		// receiving the same session.
		InstallUtil iu = new InstallUtil();

		// create version object
		iu.parseDocument(sessionController, "/dummyFolder", "", new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("CreateVersionObjectDesk4webReporting.xml").toString());
		
		// create needed structure
		iu.parseDocument(sessionController, "/dummyFolder", "", new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("D4wAccessReport.xml").toString());
		// Source paths follow deployPath +
		// "/roi.ear/autoupdate/xml/desk4webreporting_application_version_NewVersion/" + file name;
		// a null deployPath would be appended as the text "null".
		iu.parseDocument(sessionController, "/dummyFolder", "", new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("D4wReportingFileStructure.xml").toString());

		// insert menu entry
		iu.parseDocument(sessionController,	"/valdator/roi/webui/Portal/PortalMenu/DefaultMandator/PortalMenu 0100 Administration/1000 AccessReport", "", new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("PortalMenuAdministration.xml").toString());

		// upload files
		RoiFileSystem rfs = new RoiFileSystem(sessionController);
		// The folder path must exist before the uploads below place files in it, so this call has
		// to come before them.
		rfs.createFullpath("/agorum/roi/Reports/desk4web");
		// The files are uploaded in a fixed order with no lookup or delete beforehand; what
		// happens when a same-named object already exists is up to InstallUtil.uploadFile.
		iu.uploadFile(sessionController, new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("AccessMainReport.jrxml").toString(), "/agorum/roi/Reports/desk4web");
		iu.uploadFile(sessionController, new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("AccessSubReport.jasper").toString(), "/agorum/roi/Reports/desk4web");
		iu.uploadFile(sessionController, new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("AccessACLEntrySubReport.jasper").toString(), "/agorum/roi/Reports/desk4web");
		// If any earlier upload throws, this file is never uploaded.
		iu.uploadFile(sessionController, new StringBuilder().append(deployPath).append("/roi.ear/autoupdate/xml/").append("desk4webreporting_application_version_NewVersion").append("/").append("AccessSubHeadLineReport.jasper").toString(), "/agorum/roi/Reports/desk4web");

	}

}
