/*
 * Runs the application update step for API version 1.0.3: the MetaDb.xml in the matching version
 * folder is passed to InstallUtil.parseDocument.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_3 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_3(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	  InstallUtil iu = new InstallUtil();
      // A new InstallUtil is created per call, so nothing is kept between runs. Exceptions from
      // parsing reach the caller unchanged.
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_3/" + "MetaDb.xml");
	}
}
