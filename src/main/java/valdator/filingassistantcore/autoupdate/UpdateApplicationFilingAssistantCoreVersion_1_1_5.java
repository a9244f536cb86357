/*
 * Applies the 1.1.5 upgrade by parsing AddOns-BuiltIn.xml from the version_1_1_5 directory against
 * /DummyFolder. It uses the same file name that the 1.1.3 step reads from its own directory.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_1_1_5 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_1_5/" + "AddOns-BuiltIn.xml");
  }
}
