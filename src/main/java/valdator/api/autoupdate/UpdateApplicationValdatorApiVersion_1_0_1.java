/*
 * Runs the application update step for API version 1.0.1 by giving InstallUtil.parseDocument the
 * MetaDb.xml file from this version's folder below deployPath.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_1 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_1(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	  InstallUtil iu = new InstallUtil();
      // The path is deployPath plus "/roi.ear/autoupdate/xml/", then the 1_0_1 folder and
      // "MetaDb.xml". Failures are not caught here.
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_1/" + "MetaDb.xml");
	}
}
