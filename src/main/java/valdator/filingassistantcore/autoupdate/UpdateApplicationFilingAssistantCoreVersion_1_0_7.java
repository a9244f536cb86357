/*
 * Applies the 1.0.7 upgrade by parsing Init.xml from the version_1_0_7 directory against
 * /DummyFolder; only the version directory in the path sets it apart from the Init.xml of the
 * 1.0.4 step.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_1_0_7 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_7/" + "Init.xml");
  }
}
