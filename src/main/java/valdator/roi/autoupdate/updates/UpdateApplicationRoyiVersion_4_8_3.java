/*
 * Fetches the session's MetaDb instance, then applies two settings XML files in order. Any
 * Throwable is printed to stderr and rethrown as a plain Exception carrying only its message.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_3 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			// The returned instance is not kept. If fetching it throws, neither XML file is
			// processed.
			sessionController.getMetaDbInstance();
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_3/CreateMetaDbSettings.xml");
			// Runs only if the first file went through without throwing.
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_3/CreateMetaDbSettings2.xml");
		}
		catch(Throwable t){
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
