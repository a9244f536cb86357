/*
 * Runs one update step by handing PullDownMenuEventAssistance.xml, with /dummyFolder and an empty
 * string, to a new InstallUtil's parseDocument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_2 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// The folder is roiwebuimodule_version_4_1_2, without the application_ part found in the
		// folder names from 4.1.10 on.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
				"roiwebuimodule_version_4_1_2/" + "PullDownMenuEventAssistance.xml");
	}

}
