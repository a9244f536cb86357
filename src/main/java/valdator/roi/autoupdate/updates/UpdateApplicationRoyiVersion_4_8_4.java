/*
 * Applies this version's CreateMetaDbSettings.xml through InstallUtil.parseDocument, using the
 * deploy path supplied by the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_4 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_4/CreateMetaDbSettings.xml");
		}
		catch(Throwable t){
			// Errors are caught too. The new Exception keeps only the message text, so the
			// original type and stack trace appear only on stderr.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
