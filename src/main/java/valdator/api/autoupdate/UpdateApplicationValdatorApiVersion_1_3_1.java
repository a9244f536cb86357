/*
 * Performs an update step by passing MetaDb-Home-ApiDoc-Title.xml from the
 * agorumapi_application_version_1_3_1 folder to InstallUtil.parseDocument, with "/DummyFolder" and
 * an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_1 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_1()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // pathDeployFolder is joined directly to a segment that starts with "/", so a trailing slash
    // on it produces a double slash in the path.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_1/" + "MetaDb-Home-ApiDoc-Title.xml");
  }
}
