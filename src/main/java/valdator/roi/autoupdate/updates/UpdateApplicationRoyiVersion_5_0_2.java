/*
 * Applies CreateImageFormatObjects.xml through InstallUtil.parseDocument, printing any Exception
 * to stderr and rethrowing it unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_0_2 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_0_2/CreateImageFormatObjects.xml");
		}
		catch (Exception e){
			e.printStackTrace();
			// The caller receives the original exception, not a wrapper. Errors are not caught by
			// this block.
			throw e;
		}
	}
}
