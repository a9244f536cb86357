/*
 * Runs one update step by handing three XML files from the 4_1_29 folder under the deploy path to
 * a single InstallUtil, one after another, each with the same folder argument and an empty third
 * argument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_29 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();

		// The full file path is deployPath plus the version folder and file name, e.g. "/opt/app"
		// gives
		// "/opt/app/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_29/CreateParameterAccessIdentifier.xml".
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_29/"+"CreateParameterAccessIdentifier.xml");
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_29/"+"UpdatePullDownMenuFiles.xml");
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_29/"+"UpdatePullDownMenuMyFiles.xml");
	}
}
