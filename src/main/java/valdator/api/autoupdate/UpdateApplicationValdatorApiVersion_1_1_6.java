/*
 * Runs the application update step for API version 1.1.6 by passing AddUserHandler.xml from this
 * version's folder to InstallUtil.parseDocument.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_1_6 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_1_6(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// Only the folder and file-name segments differ from the other steps. A new InstallUtil is
		// created for each call.
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_1_6/"
						+ "AddUserHandler.xml");
	}
}
