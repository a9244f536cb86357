/*
 * Applies the 1.1.3 document service update by passing one override XML to InstallUtil using the
 * caller's session.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationDocumentServiceVersion_1_1_3 implements
		UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath)
			throws Exception {
		InstallUtil iu = new InstallUtil();
		// Unlike the NewVersion update, deployPath goes as its own argument and the XML path stays
		// relative.
		iu.parseDocument(
				sessionController,
				"/DummyFolder",
				deployPath,
				"/roi.ear/autoupdate/xml/documentservice_application_version_1_1_3/override.xml");
	}

}
