/*
 * Applies TextindexExcludedFolders.xml through InstallUtil.parseDocument under the caller's deploy
 * path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_5 implements UpdateApplicationModuleInterface {

	@Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();
		// There is no try block here, so exceptions from parseDocument propagate unchanged to the
		// caller.
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_5/TextindexExcludedFolders.xml");
	}
}
