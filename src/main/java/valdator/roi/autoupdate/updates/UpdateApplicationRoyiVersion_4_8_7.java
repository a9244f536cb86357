/*
 * Passes this version's CreateMetaDbSettings.xml and the deploy path to InstallUtil.parseDocument
 * within the given session.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_7 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_7/CreateMetaDbSettings.xml");
		}
		catch(Throwable t){
			// Everything thrown, Errors included, is printed to stderr and replaced by a new
			// Exception carrying only the message text.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
