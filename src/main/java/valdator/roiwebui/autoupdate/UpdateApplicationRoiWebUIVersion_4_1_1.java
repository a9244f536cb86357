/*
 * Runs one update step: a new InstallUtil gets the session, the fixed path /dummyFolder, an empty
 * string and one XML file taken from the roiwebuimodule_version_4_1_1 folder of the deployed
 * archive.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_1 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
				"roiwebuimodule_version_4_1_1/" + "UpdateParameterAccessIdentifier.xml");
	}

}
