/*
 * Runs the application update step for API version 1.1.0 by passing AddFeatureService.xml from
 * this version's folder to InstallUtil.parseDocument.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_1_0 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_1_0(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// For deployPath "/d" the file is "/d/roi.ear/autoupdate/xml/", the 1_1_0 folder, then
		// "AddFeatureService.xml". Failures are not caught here.
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_1_0/"
						+ "AddFeatureService.xml");
	}
}
