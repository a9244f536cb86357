/*
 * Performs an update step by passing MetaDb.xml from the agorumapi_application_version_1_3_6
 * folder to InstallUtil.parseDocument, with "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_6 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_6()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // For example, pathDeployFolder "/deploy" gives
    // "/deploy/roi.ear/autoupdate/xml/agorumapi_application_version_1_3_6/MetaDb.xml".
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_6/MetaDb.xml");
  }
}
