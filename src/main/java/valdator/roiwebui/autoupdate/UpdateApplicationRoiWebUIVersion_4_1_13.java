/*
 * Applies four XML files from roiwebuimodule_application_version_4_1_13 through one InstallUtil,
 * each paired with /dummyFolder and an empty string: the user, group, group root and role root
 * pull-down menu files.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_13 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// All four paths share the same prefix, so a changed archive layout under deployPath has
		// to be matched in every call; a failing call skips the ones after it.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_13/" + "UpdatePullDownMenuUser.xml");            

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_13/" + "UpdatePullDownMenuGroup.xml");            

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_13/" + "UpdatePullDownMenuGroupRoot.xml");            

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_13/" + "UpdatePullDownMenuRoleRoot.xml");            
	}

}
