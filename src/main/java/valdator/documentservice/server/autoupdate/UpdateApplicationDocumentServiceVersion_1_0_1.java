/*
 * Applies the 1.0.1 settings by passing four XML files from the
 * documentservice_application_version_1_0_1 folder to InstallUtil.parseDocument, in the order
 * initial settings, IFilter settings, base settings, then OO settings.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.0.1
 */
public class UpdateApplicationDocumentServiceVersion_1_0_1 implements UpdateApplicationModuleInterface {

	/**
	 * Each call gets the same fixed folder argument, an empty third argument and a full file path
	 * made by appending folder and file name to applicationDeployPath; any exception skips the
	 * files still to come.
	 */
	public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_1/"
				+ "CreateInitialDocumentServiceSettings.xml");
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_1/"
				+ "CreateIFilterSettings.xml");
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_1/"
				+ "CreateBaseDocumentServiceSettings.xml");
		iu.parseDocument(sc, "/dummyFolder", "", applicationDeployPath + "/roi.ear/autoupdate/xml/documentservice_application_version_1_0_1/"
				+ "CreateOOSettings.xml");
	}
}
