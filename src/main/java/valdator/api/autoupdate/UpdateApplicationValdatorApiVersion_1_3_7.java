/*
 * Performs an update step by passing three XML documents from the
 * agorumapi_application_version_1_3_7 folder to InstallUtil.parseDocument in sequence, each with
 * "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_3_7 implements UpdateApplicationModuleInterface
{
  public UpdateApplicationValdatorApiVersion_1_3_7()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // MetaDb.xml is parsed first, then GenericMultiQueue.xml, then 60_GenericMultiQueue.xml. An
    // exception at any call stops the rest.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_7/MetaDb.xml");
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_7/GenericMultiQueue.xml");
    // This is a separate file from GenericMultiQueue.xml, and it is parsed after it.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_3_7/60_GenericMultiQueue.xml");
  }
}
