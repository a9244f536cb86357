/*
 * Performs an update step by passing MetaDb.xml from the agorumapi_application_version_1_2_8
 * folder to InstallUtil.parseDocument, with "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_2_8 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationValdatorApiVersion_1_2_8()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The class keeps no fields, so a new InstallUtil is created on every runUpdate call, and any
    // exception it throws goes straight to the caller.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_8/" + "MetaDb.xml");
  }
}
