/*
 * Runs one update step that parses five XML files from the 4_1_9 folder under the deploy path in a
 * fixed order: user, group root, group, role root, then role, each with "/dummyFolder" and an
 * empty third argument.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_9   implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu;

		// A fresh InstallUtil is created before each parse, so nothing an instance holds carries
		// from one file to the next; an exception from any parse stops the remaining ones.
		iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_9/"+"UpdatePullDownMenuUser.xml");

		iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_9/"+"UpdatePullDownMenuGroupRoot.xml");

		iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_9/"+"UpdatePullDownMenuGroup.xml");

		iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_9/"+"UpdatePullDownMenuRoleRoot.xml");

		iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_9/"+"UpdatePullDownMenuRole.xml");

	}

}
