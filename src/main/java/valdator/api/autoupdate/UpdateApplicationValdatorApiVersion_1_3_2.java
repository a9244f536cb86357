package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_2 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_2()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Every version passes "/DummyFolder" as the second argument except NewVersion, which passes
    // the ValdatorApi version folder.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_2/" + "home.xml");
  }
}
