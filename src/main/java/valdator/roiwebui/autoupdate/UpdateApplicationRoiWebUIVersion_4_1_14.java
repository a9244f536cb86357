/*
 * Runs a single update step: one XML file from roiwebuimodule_application_version_4_1_14 is passed
 * with /dummyFolder and an empty string to a new InstallUtil's parseDocument, and any exception
 * propagates to the caller.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_14 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_14/" + "CreateProtocolACLForRoiWebUI.xml");            
	}

}
