/*
 * Applies this version's MetaDb.xml through InstallUtil.parseDocument. An Exception is printed to
 * stderr and rethrown unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_0_0 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_0_0/MetaDb.xml");
		}
		catch (Exception e){
			e.printStackTrace();
			// The original exception keeps its type and stack trace for the caller. Errors are not
			// caught and pass straight through.
			throw e;
		}
	}
}
