/*
 * Runs the 4.7.0 step by parsing FormatObjects.xml from the 4.7.0 folder, a separate file from the
 * same-named ones that the 4.6.9 and 4.7.2 steps parse.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_0 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
    InstallUtil iu = new InstallUtil();

    iu.parseDocument(
        sessionController,
        "/DummyFolder",
        deployPath,
        "/roi.ear/autoupdate/xml/royimodule_application_version_4_7_0/FormatObjects.xml");
  }
}
