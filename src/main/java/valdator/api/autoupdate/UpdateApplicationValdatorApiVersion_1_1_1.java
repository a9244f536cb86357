/*
 * Runs the application update step for API version 1.1.1, which parses AddLockService.xml from the
 * 1_1_1 folder under deployPath through InstallUtil.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_1_1 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_1_1(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// A fresh InstallUtil is created on each call. Any exception from parsing ends runUpdate
		// and propagates.
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_1_1/"
						+ "AddLockService.xml");
	}
}
