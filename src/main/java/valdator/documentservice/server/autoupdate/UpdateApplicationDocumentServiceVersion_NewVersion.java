/*
 * Applies the NewVersion document service update by passing six XML files to InstallUtil in a
 * fixed order, using the caller's session. Each file path is deployPath followed by a fixed
 * relative path, and the third argument is always empty. There is no catch, so an exception from
 * any call stops the remaining calls and reaches the caller.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationDocumentServiceVersion_NewVersion implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController,
			String deployPath) throws Exception {
		// One InstallUtil instance is reused for all six calls.
		InstallUtil iu = new InstallUtil();

    // create a VersionObject for the document service
    iu.parseDocument(
        sessionController,
        "/dummyFolder",
        "",
        deployPath
            + "/roi.ear/autoupdate/xml/"
            + "documentservice_application_version_NewVersion/"
            + "CreateVersionObjectDocumentService.xml");

		// create a suitable setting object
		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/"
						+ "documentservice_application_version_NewVersion/"
						+ "CreateDocumentServiceServerSettings.xml");

		// Initial settings are parsed after the server settings file.
		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/"
						+ "documentservice_application_version_NewVersion/"
						+ "CreateInitialDocumentServiceSettings.xml");

		// Registration follows the version object and the two settings files created above.
		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/"
						+ "documentservice_application_version_NewVersion/"
						+ "RegisterDocumentService.xml");

		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/"
						+ "documentservice_application_version_NewVersion/"
						+ "CreateBaseDocumentServiceSettings.xml");

		// IFilter settings come last, so an exception in any earlier call leaves this file
		// unparsed.
		iu.parseDocument(
				sessionController,
				"/dummyFolder",
				"",
				deployPath
						+ "/roi.ear/autoupdate/xml/"
						+ "documentservice_application_version_NewVersion/"
						+ "CreateIFilterSettings.xml");
	}

}
