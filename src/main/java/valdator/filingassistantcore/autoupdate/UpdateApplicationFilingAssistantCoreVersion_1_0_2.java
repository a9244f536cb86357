/*
 * Applies the 1.0.2 upgrade by parsing the deployed Service.xml and then Handlers.xml through one
 * InstallUtil, both against /DummyFolder with an empty second argument.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_1_0_2 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // If parsing Service.xml throws, the exception leaves runUpdate and Handlers.xml is not
    // parsed.
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_2/" + "Service.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_2/" + "Handlers.xml");
  }
}
