/*
 * Applies this version's MetaDb.xml through InstallUtil.parseDocument using the deploy path
 * supplied by the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_6 implements UpdateApplicationModuleInterface {

	@Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		
		InstallUtil iu = new InstallUtil();
		// Nothing is caught, so any parseDocument failure reaches the caller with its original
		// type.
		iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_6/MetaDb.xml");	
	}
}
