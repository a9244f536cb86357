/*
 * Runs the application update step for API version 1.0.2, which parses this version's MetaDb.xml
 * through InstallUtil using the caller's session controller.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_0_2 implements UpdateApplicationModuleInterface {
    public UpdateApplicationValdatorApiVersion_1_0_2(){}

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
	  InstallUtil iu = new InstallUtil();
      // Only the folder segment differs between versions. A deployPath ending in "/" yields a
      // doubled slash before "roi.ear".
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_0_2/" + "MetaDb.xml");
	}
}
