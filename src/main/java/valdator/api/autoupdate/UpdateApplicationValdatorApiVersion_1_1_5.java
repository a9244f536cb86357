/*
 * Runs the application update step for API version 1.1.5 by parsing this version's MetaDb.xml via
 * InstallUtil with the caller's session controller.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_1_5 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_1_5(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// For deployPath "/d", the resulting file path is "/d/roi.ear/autoupdate/xml/" plus the
		// 1_1_5 folder plus "MetaDb.xml".
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_1_5/"
						+ "MetaDb.xml");
	}
}
