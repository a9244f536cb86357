/*
 * Runs the application update step for API version 1.0.4 by parsing two XML files from this
 * version's folder in a fixed order, both through the same InstallUtil instance and session
 * controller.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_4 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_4(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	  InstallUtil iu = new InstallUtil();
      // DelMetaDb.xml is parsed first. If it throws, runUpdate exits and MetaDb.xml is never
      // parsed.
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_4/" + "DelMetaDb.xml");
	  // This is reached only after the DelMetaDb.xml call returned normally.
	  iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_4/" + "MetaDb.xml");
	}
}
