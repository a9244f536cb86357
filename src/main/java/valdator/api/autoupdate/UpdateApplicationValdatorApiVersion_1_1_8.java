/*
 * Runs the application update step for API version 1.1.8 by handing AddTokenHandling.xml from this
 * version's folder to InstallUtil.parseDocument.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_1_8 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_1_8(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// The path is built from deployPath, then "/roi.ear/autoupdate/xml/", the 1_1_8 folder,
		// and the file name, concatenated in that order.
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_1_8/"
						+ "AddTokenHandling.xml");
	}
}
