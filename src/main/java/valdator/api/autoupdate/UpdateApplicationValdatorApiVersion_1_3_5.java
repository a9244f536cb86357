/*
 * Performs an update step by passing MetaDb.xml from the agorumapi_application_version_1_3_5
 * folder to InstallUtil.parseDocument, with "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_5 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_5()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The folder and file name sit in a single literal here, but the joined path has the same form
    // as the split-literal paths used elsewhere.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_5/MetaDb.xml");
  }
}
