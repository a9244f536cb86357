/*
 * Applies the 1.0.5 changes by parsing UpdateOOSettings.xml and then
 * UpdateBaseDocumentServiceSettings.xml from the documentservice_application_version_1_0_5 folder
 * under the deploy path.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.0.5
 */
public class UpdateApplicationDocumentServiceVersion_1_0_5 implements UpdateApplicationModuleInterface {


	/**
	 * The two files are read in this fixed order through one InstallUtil; an exception from the
	 * first stops the second.
	 */
	public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_5/" + "UpdateOOSettings.xml");
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_5/"
				+ "UpdateBaseDocumentServiceSettings.xml");
	}
}
