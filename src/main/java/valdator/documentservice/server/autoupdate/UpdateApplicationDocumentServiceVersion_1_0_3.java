/*
 * Applies the 1.0.3 settings by parsing the single file CreateOpenOffice2.0ServiceSettings.xml
 * from the documentservice_application_version_1_0_3 folder.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.0.3
 */
public class UpdateApplicationDocumentServiceVersion_1_0_3 implements UpdateApplicationModuleInterface {


	/**
	 * Nothing is caught here, so a failed parse leaves runUpdate with the thrown exception.
	 */
	public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_3/"
				+ "CreateOpenOffice2.0ServiceSettings.xml");
	}
}
