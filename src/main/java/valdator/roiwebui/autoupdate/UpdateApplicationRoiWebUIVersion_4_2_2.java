/*
 * Runs one update step that parses three XML files from the 4_2_2 folder with one InstallUtil: the
 * first uses "/PullDownDummyFolder", the other two "/DummyFolder".
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_2_2 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_2/" + "UpdatePullDownMenuEventAssistance.xml");
		// These two calls put deployPath in the third argument and only the relative path in the
		// fourth, whereas the call above passes an empty third argument and the full path.
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_2/" + "RegisterEAFilterSettings.xml");
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_2/" + "CreateParameterAccessIdentifier.xml");
	}
}
