/*
 * Runs the 1.0.1 update step by passing the folder path "/DummyFolder" and one XML file from that
 * version's directory under the deploy path to InstallUtil.parseDocument.
 */
package valdator.foldertask.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFolderTaskVersion_1_0_1 implements UpdateApplicationModuleInterface  {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		// Home objekt erzeugen
		InstallUtil iu = new InstallUtil();
		// Unlike 1.0.0, this directory has no "foldertask/" subfolder.
		iu.parseDocument(sessionController, "/DummyFolder",
				deployPath + "/roi.ear/autoupdate/xml/foldertask_application_version_1_0_1/", "home.xml");
	}

}
