/*
 * Runs one update step: CreateParameterAccessIdentifierTimePhasedAction.xml is handed to
 * InstallUtil.parseDocument together with the path ending in
 * ParameterAccessIdentifier/TimePhasedAction and an empty string.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_18 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
        // Any exception from parseDocument is thrown on to the caller unchanged.
        iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/TimePhasedAction", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_18/" + 
        		"CreateParameterAccessIdentifierTimePhasedAction.xml");
	}

}
