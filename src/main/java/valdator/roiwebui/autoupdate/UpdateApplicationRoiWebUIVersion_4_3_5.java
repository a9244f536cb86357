/*
 * Runs one update step that parses two XML files from the 4_3_5 folder with one InstallUtil, both
 * with "/DummyFolder".
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_5 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception 
	{
		InstallUtil iu = new InstallUtil();
		// Here deployPath is the third argument and the fourth is relative; the next call instead
		// passes an empty third argument and the full path.
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_3_5/" + "UpdatePortalMenuControlPanel.xml");
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_3_5/" + "CreateParameterAccessIdentifier.xml");
	}
}
