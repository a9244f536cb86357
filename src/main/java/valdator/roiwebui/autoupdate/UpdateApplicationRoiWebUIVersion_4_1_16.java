/*
 * Runs four parseDocument calls in order with files from
 * roiwebuimodule_application_version_4_1_16: an identifier file for the TrashCanAdministration
 * path, the portal menu entry 0900 TrashCan, the Administration/TrashCan structure, and a
 * pull-down menu with /dummyFolder. It follows the same pattern as the 4.1.11 step but with
 * TrashCan paths; the XML file names recur between the two, so only the version folder tells them
 * apart.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_16 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/TrashCanAdministration", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_16/" + 
        		"CreateParameterAccessIdentifier.xml");
        iu.parseDocument(sessionController, "/valdator/roi/webui/Portal/PortalMenu/DefaultMandator/PortalMenu 0100 Administration/0900 TrashCan", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_16/" + 
        		"UpdatePortalMenuAdministration.xml");
        iu.parseDocument(sessionController, "/valdator/roi/Administration/TrashCan", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_16/" + 
        		"UpdateRoiWebuiFileStructure.xml");
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
				"roiwebuimodule_application_version_4_1_16/" + "CreatePullDownMenuTrashCan.xml");
	}

}
