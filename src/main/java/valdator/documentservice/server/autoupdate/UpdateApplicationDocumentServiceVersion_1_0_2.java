/*
 * Applies the 1.0.2 settings by parsing CreateFormDocumentServiceSettings.xml and then
 * CreatePrinterServiceSettings.xml from the documentservice_application_version_1_0_2 folder under
 * the deploy path.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.0.2
 */
public class UpdateApplicationDocumentServiceVersion_1_0_2 implements UpdateApplicationModuleInterface {

	/**
	 * The path is joined by plain concatenation, so a deploy path such as "/opt/app/" with a
	 * trailing slash gives a double slash before roi.ear.
	 */
	public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_2/"
				+ "CreateFormDocumentServiceSettings.xml");
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_2/"
				+ "CreatePrinterServiceSettings.xml");
	}
}
