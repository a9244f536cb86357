/*
 * Runs the application update step for API version 1.0.8. Unlike the earlier steps, it parses
 * HistoryProvider.xml from this version's folder instead of MetaDb.xml.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_8 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_8(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// The path is built as deployPath, then "/roi.ear/autoupdate/xml/", the 1_0_8 folder and
		// the file name. Exceptions reach the caller.
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_8/"
						+ "HistoryProvider.xml");
	}
}
