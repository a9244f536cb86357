/*
 * Runs one update step: CreateParameterAccessIdentifier3.xml from
 * roiwebuimodule_application_version_4_1_20 is passed to a new InstallUtil's parseDocument with
 * the path ending in ParameterAccessIdentifier/SystemFlagsMask and an empty string.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_20 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/SystemFlagsMask", "", 
											deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_20/" + "CreateParameterAccessIdentifier3.xml");
	}

}
