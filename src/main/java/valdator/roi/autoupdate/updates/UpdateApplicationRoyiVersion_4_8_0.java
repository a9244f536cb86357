/*
 * Runs this version's update by passing SetSearchAllFolders.xml and the caller's deploy path to
 * InstallUtil.parseDocument.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_0 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		
		// Without a try block, any exception from parseDocument goes straight to the caller with
		// its original type.
		iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_0/SetSearchAllFolders.xml");
		
	}
}
