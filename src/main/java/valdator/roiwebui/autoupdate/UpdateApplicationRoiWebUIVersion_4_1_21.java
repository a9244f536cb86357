/*
 * Runs two parseDocument calls in order on one InstallUtil: first an identifier file for the
 * CheckAclStructure path, then a pull-down menu file paired with /DummyFolder.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_21 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/CheckAclStructure", "", 
				deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_21/" + "CreateParameterAccessIdentifier4.xml");
		// The path /DummyFolder is passed as written; this call runs only if the first one
		// returned without an exception.
		iu.parseDocument(sessionController, "/DummyFolder", "", 
				deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_21/" + "UpdatePullDownMenuFilesCheckAclStructure.xml");

	}

}
