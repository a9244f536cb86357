/*
 * Applies the 1.0.1 upgrade by parsing three deployed XML documents, Home, Service and Explorer,
 * in that order through one InstallUtil, each against /DummyFolder with an empty second argument.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_1_0_1 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // All three files sit directly in the filingassistantcore_application_version_1_0_1 directory
    // below roi.ear/autoupdate/xml.
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_1/" + "Home.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_1/" + "Service.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_1/" + "Explorer.xml");
  }
}
