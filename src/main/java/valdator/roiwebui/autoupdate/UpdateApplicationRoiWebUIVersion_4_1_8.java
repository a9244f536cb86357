/*
 * Runs one update step that passes a single XML file from the 4_1_8 autoupdate folder under the
 * deploy path to InstallUtil.parseDocument, with "/dummyFolder" and an empty third argument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_8  implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();

		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_8/"+"PullDownMenuMailDrafts.xml");

	}

}
