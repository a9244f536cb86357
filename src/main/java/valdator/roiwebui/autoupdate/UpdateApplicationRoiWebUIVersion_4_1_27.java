/*
 * Runs one update step: a new InstallUtil parses UpdatePortalMenuMetaDbCache.xml from
 * roiwebuimodule_application_version_4_1_27, given the session, /DummyFolder and an empty string.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_27 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
				"roiwebuimodule_application_version_4_1_27/" + "UpdatePortalMenuMetaDbCache.xml");
	}
}
