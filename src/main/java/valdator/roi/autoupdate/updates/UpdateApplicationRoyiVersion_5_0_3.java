/*
 * Applies TPA-DismantleMail.xml through InstallUtil.parseDocument using the deploy path supplied
 * by the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_0_3 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
        InstallUtil iu = new InstallUtil();
        
		// Without a try block, any exception from parseDocument reaches the caller directly.
		iu.parseDocument(sessionController,"/DummyFolder", deployPath,"/roi.ear/autoupdate/xml/royimodule_application_version_5_0_3/TPA-DismantleMail.xml");
	}
}
