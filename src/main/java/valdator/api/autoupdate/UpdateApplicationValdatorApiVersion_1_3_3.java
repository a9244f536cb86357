/*
 * Performs an update step by passing MetaDb.xml from the agorumapi_application_version_1_3_3
 * folder to InstallUtil.parseDocument, with "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_3 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_3()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Several steps parse a file named MetaDb.xml; only the folder segment in this path tells them
    // apart.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_3/" + "MetaDb.xml");
  }
}
