/*
 * Applies the 1.0.0 settings by handing two XML files from the
 * documentservice_application_version_1_0_0 folder under the deploy path to
 * InstallUtil.parseDocument, CreateIFilterSettings.xml first and
 * CreateBaseDocumentServiceSettings.xml second.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.0.0
 */
public class UpdateApplicationDocumentServiceVersion_1_0_0 implements UpdateApplicationModuleInterface {

	/**
	 * Both calls share one InstallUtil and run in order, so an exception from the first ends the
	 * method before the second file is parsed.
	 */
	public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_0/"
				+ "CreateIFilterSettings.xml");
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_0/"
				+ "CreateBaseDocumentServiceSettings.xml");
	}
}
