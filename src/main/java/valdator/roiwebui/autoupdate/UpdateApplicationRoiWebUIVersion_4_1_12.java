/*
 * Applies four XML files from roiwebuimodule_application_version_4_1_12 through one InstallUtil,
 * each with /dummyFolder and an empty string, in the order files, my files, search, event
 * assistance.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_12 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// Each call starts only after the previous one returns; an exception from parseDocument
		// propagates out of runUpdate and the remaining files are not processed.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_12/" + "UpdatePullDownMenuFiles.xml");            

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_12/" + "UpdatePullDownMenuMyFiles.xml");            

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_12/" + "UpdatePullDownMenuSearch.xml");            

        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_12/" + "UpdatePullDownMenuEventAssistance.xml");            
	}

}
