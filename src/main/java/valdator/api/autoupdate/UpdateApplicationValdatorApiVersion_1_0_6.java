/*
 * Runs the application update step for API version 1.0.6, which feeds the MetaDb.xml from the
 * 1_0_6 folder under deployPath to InstallUtil.parseDocument.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_6 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_6(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	  InstallUtil iu = new InstallUtil();
      // The session controller is passed straight through. This method does no checks of its own
      // on it or on deployPath.
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_6/" + "MetaDb.xml");
	}
}
