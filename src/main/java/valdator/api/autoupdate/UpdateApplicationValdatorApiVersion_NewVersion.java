package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_NewVersion implements UpdateApplicationModuleInterface
{

  public UpdateApplicationValdatorApiVersion_NewVersion()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Only this call targets "/Administration/Version/Modul ValdatorApi" instead of "/DummyFolder".
    // It runs before MetaDb.xml, which sits one folder deeper, under agorumapi.
    iu.parseDocument(sc, "/Administration/Version/Modul ValdatorApi", "", pathDeployFolder + "/roi.ear/autoupdate/xml/agorumapi_application_version_newversion/" + "CreateValdatorApiVersionObject.xml");
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_newversion/agorumapi/" + "MetaDb.xml");
  }
}
