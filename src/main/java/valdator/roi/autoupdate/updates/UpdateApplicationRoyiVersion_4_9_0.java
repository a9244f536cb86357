/*
 * Applies this version's CreateMetaDbSettings.xml via InstallUtil.parseDocument with the caller's
 * deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * MetaDB Settings
 */
public class UpdateApplicationRoyiVersion_4_9_0 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_0/CreateMetaDbSettings.xml");
		}
		catch(Throwable t){
			// Errors are trapped as well. The caller gets a new Exception carrying only the
			// message, and the original trace goes to stderr.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
