/*
 * Runs the 4.6.8 step as two InstallUtil parses in a fixed order, CreateACLForParseXML.xml first
 * and then CreateContentTask.xml, both from this version's folder; if the first throws, the second
 * is never parsed.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_6_8 implements UpdateApplicationModuleInterface {

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

    InstallUtil iu = new InstallUtil();

    iu.parseDocument(
        sessionController,
        "/DummyFolder",
        deployPath,
        "/roi.ear/autoupdate/xml/royimodule_application_version_4_6_8/CreateACLForParseXML.xml");

    iu.parseDocument(
        sessionController,
        "/DummyFolder",
        deployPath,
        "/roi.ear/autoupdate/xml/royimodule_application_version_4_6_8/CreateContentTask.xml");

  }
}
