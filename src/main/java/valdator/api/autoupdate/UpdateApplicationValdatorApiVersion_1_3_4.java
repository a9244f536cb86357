/*
 * Performs an update step by passing MetaDb.xml from the agorumapi_application_version_1_3_4
 * folder to InstallUtil.parseDocument, with "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_4 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_4()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The class holds no state, so repeated calls build the same path and repeat the same single
    // parse.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_4/" + "MetaDb.xml");
  }
}
