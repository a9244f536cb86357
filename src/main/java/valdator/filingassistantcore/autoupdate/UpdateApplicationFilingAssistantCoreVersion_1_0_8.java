/*
 * Applies the 1.0.8 upgrade by parsing Actions.xml and then Explorer-Init.xml from the
 * version_1_0_8 directory through one InstallUtil, both against /DummyFolder with an empty second
 * argument.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_1_0_8 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Actions.xml is parsed first; if it throws, Explorer-Init.xml is skipped.
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_8/" + "Actions.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_8/" + "Explorer-Init.xml");
  }
}
