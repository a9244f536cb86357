/*
 * Performs an update step by passing Custom.xml from the agorumapi_application_version_1_3_8
 * folder to InstallUtil.parseDocument, with "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_8 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_8()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Any exception from parseDocument is not caught here and leaves runUpdate, which declares
    // Exception.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_8/Custom.xml");
  }
}
