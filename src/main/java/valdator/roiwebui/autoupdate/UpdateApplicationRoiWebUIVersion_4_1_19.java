/*
 * Passes one XML file to InstallUtil.parseDocument for the MyFilesArea identifier path, then calls
 * makePAIPublic for MyFilesArea and FilesArea on the same InstallUtil.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_19 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/valdator/roi/Administration/ParameterAccessIdentifier/MyFilesArea", "", 
				deployPath + "/roi.ear/autoupdate/xml/" + "roiwebuimodule_application_version_4_1_19/" + "CreateParameterAccessIdentifier2.xml");
		// Runs only after parseDocument returns; if parsing throws, neither makePAIPublic call
		// happens.
		iu.makePAIPublic(sessionController, "MyFilesArea");
		iu.makePAIPublic(sessionController, "FilesArea");
	}

}
