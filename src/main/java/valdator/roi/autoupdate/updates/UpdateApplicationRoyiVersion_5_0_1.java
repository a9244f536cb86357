/*
 * Applies BeanHandler.xml through InstallUtil.parseDocument under the caller's deploy path,
 * rethrowing any Exception unchanged after printing it.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_0_1 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_5_0_1/BeanHandler.xml");
		}
		catch (Exception e){
			e.printStackTrace();
			// Rethrowing the same object preserves its type and trace. Errors bypass this catch
			// entirely.
			throw e;
		}
	}
}
