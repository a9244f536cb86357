/*
 * Runs one update step that parses seven XML files from the 4_2_3 folder with one InstallUtil, in
 * the order listed: six with "/PullDownDummyFolder", then one with "/DummyFolder".
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_2_3 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception 
	{
		InstallUtil iu = new InstallUtil();

		// These six calls each pass an empty third argument and the full path built from
		// deployPath; an exception from any of them stops all later calls.
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "UpdatePullDownMenuFiles.xml");
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "UpdatePullDownMenuMail.xml");
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "UpdatePullDownMenuMailDrafts.xml");
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "UpdatePullDownMenuMyFiles.xml");
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "UpdatePullDownMenuRootFolder.xml");
		iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "UpdatePullDownMenuSearch.xml");
		// This last call differs from the six above: deployPath goes in the third argument and the
		// fourth holds only the path relative to it.
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_2_3/" + "CreateParameterAccessIdentifier.xml");
	}
}
