/*
 * Runs one update step that parses three XML files from the 4_3_7 folder with one InstallUtil, all
 * with "/DummyFolder", in the order listed.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_3_7 implements UpdateApplicationModuleInterface 
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		// The first call passes deployPath as the third argument with a relative fourth; the two
		// after it pass an empty third argument and a full path built from deployPath.
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_3_7/" + "PortalMenuAdministration.xml");
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_3_7/" + "PullDownMenuVersionObject.xml");
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_3_7/" + "RoiWebuiFileStructure.xml");
	}

}
