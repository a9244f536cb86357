/*
 * Runs the application update step for API version 1.0.7 by parsing this version's MetaDb.xml via
 * InstallUtil with the given session controller.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_7 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_7(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	  InstallUtil iu = new InstallUtil();
      // The folder name encodes the version. Copying this class for a new version needs both the
      // folder segment and the class name changed.
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_7/" + "MetaDb.xml");
	}
}
