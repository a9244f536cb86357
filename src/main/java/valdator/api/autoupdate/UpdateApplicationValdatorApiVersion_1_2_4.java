/*
 * Runs the application update step for API version 1.2.4 by passing Cron.xml from this version's
 * folder to InstallUtil.parseDocument.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_2_4 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_2_4(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// For deployPath "/d", the file read is "/d/roi.ear/autoupdate/xml/" followed by the 1_2_4
		// folder and "Cron.xml".
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_4/"
						+ "Cron.xml");
	}
}
