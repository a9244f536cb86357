/*
 * Implements the update-module interface by giving the caller's session controller and deploy
 * path, plus a fixed XML path in the version_1_0_12 folder, to a new InstallUtil's parseDocument.
 */
package valdator.ngos.dynawebservices.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationNgOSWebservicesVersion_1_0_12 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
    InstallUtil iu = new InstallUtil();
    // Nothing is caught here, so any exception from parseDocument leaves runUpdate unhandled.
    iu.parseDocument(sessionController, "/dummyFolder", deployPath, "/roi.ear/autoupdate/xml/ngoswebservicesmodule_application_version_1_0_12/RegisterItemsWebservices.xml");
  }

}
