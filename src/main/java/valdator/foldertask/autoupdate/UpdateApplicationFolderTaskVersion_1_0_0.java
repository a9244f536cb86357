/*
 * Runs the 1.0.0 update step for the folder task module by passing the folder path "/DummyFolder"
 * and one XML file from the deployed archive to InstallUtil.parseDocument.
 */
package valdator.foldertask.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFolderTaskVersion_1_0_0 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		// MetaDB-Home erstellen
		InstallUtil iu = new InstallUtil();
		// The directory, which ends in a slash, and the file name are passed as separate
		// arguments.
		iu.parseDocument(sessionController, "/DummyFolder", deployPath + "/roi.ear/autoupdate/xml/foldertask_application_version_1_0_0/" + "foldertask/", "MetaDb-Home.xml");

	}

}
