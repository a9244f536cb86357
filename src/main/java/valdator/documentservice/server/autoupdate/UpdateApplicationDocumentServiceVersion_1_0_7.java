/*
 * Applies the 1.0.7 change by parsing UpdateBaseDocumentServiceSettings.xml from the
 * documentservice_application_version_1_0_7 folder under the deploy path.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.0.7
 */
public class UpdateApplicationDocumentServiceVersion_1_0_7 implements UpdateApplicationModuleInterface {


	/**
	 * Same call shape as the other single-file steps: fixed folder argument, empty third argument,
	 * full path last.
	 */
	public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_7/"
				+ "UpdateBaseDocumentServiceSettings.xml");
	}
}
