/*
 * Runs four InstallUtil.parseDocument calls in a fixed order on one InstallUtil and one session,
 * each pairing a repository-style path with an XML file from the
 * roiwebuimodule_application_version_4_1_11 folder of the deployed archive. The first three use
 * paths ending in SessionInfo, under Administration and the portal menu; the last uses
 * /dummyFolder. Because runUpdate declares Exception, a failure in any call stops every call after
 * it.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_11 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/SessionInfoAdministration", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_11/" + 
        		"CreateParameterAccessIdentifier.xml");
        
        // The path contains spaces and numeric prefixes and is passed exactly as written.
        iu.parseDocument(sessionController, "/valdator/roi/webui/Portal/PortalMenu/DefaultMandator/PortalMenu 0100 Administration/0800 SessionInfo", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_11/" + 
        		"UpdatePortalMenuAdministration.xml");
        
        iu.parseDocument(sessionController, "/valdator/roi/Administration/SessionInfo", 
        		"", deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_11/" + 
        		"UpdateRoiWebuiFileStructure.xml");
        
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
				"roiwebuimodule_application_version_4_1_11/" + "CreatePullDownMenuSessionInfo.xml");
	}

}
