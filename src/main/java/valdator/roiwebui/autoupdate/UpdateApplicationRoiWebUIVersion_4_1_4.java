/*
 * Runs one update step that hands three XML files from the 4_1_4 folder under the deploy path to
 * one InstallUtil, each with the lowercase "/dummyFolder" argument and an empty third argument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_4 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();

		// The files are parsed in this order; an exception from any call stops the ones after it,
		// because runUpdate passes it on to its caller.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_4/"+"UpdateParameterAccessIdentifierMetaDb.xml");
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_4/"+"PullDownMenuMetaDbPropety.xml");

		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_4/"+"UpdatePortalMenuMetaDb.xml");

	}
}
