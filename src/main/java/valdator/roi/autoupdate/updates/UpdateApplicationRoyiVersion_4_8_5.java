/*
 * Applies this version's CreateMetaDbSettings.xml through InstallUtil.parseDocument under the
 * caller's deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_5 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_5/CreateMetaDbSettings.xml");
		}
		catch(Throwable t){
			// Any Throwable, Errors included, ends here. The caller sees a plain Exception with
			// just the message, and the full trace goes to stderr.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
