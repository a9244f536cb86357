/*
 * Runs one update step by handing PullDownMenuDefault.xml from
 * roiwebuimodule_application_version_4_1_24, with /DummyFolder and an empty string, to a new
 * InstallUtil's parseDocument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_24 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/DummyFolder", "", 
				deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_24/" + "PullDownMenuDefault.xml");
	}

}
