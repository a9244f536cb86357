/*
 * Runs the application update step for API version 1.1.3 by parsing MetaDb-AclProvider.xml from
 * the 1_1_3 folder below deployPath.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_1_3 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_1_3(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// The path resolves to deployPath + "/roi.ear/autoupdate/xml/" + the version folder + the
		// file name. Errors from parseDocument propagate unchanged.
		iu.parseDocument(sessionController, "/DummyFolder", "",deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_1_3/"
						+ "MetaDb-AclProvider.xml");
	}
}
