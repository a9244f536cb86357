/*
 * Runs one update step: a new InstallUtil parses PullDownMenuUser.xml from
 * roiwebuimodule_application_version_4_1_23, given the session, /DummyFolder and an empty string,
 * and any exception reaches the caller.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_23 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/DummyFolder", "", 
				deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_23/" + "PullDownMenuUser.xml");
	}

}
