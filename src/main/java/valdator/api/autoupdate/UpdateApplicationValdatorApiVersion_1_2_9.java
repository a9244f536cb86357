/*
 * Performs an update step by passing two XML documents from the
 * agorumapi_application_version_1_2_9 folder to InstallUtil.parseDocument, each with
 * "/DummyFolder" and an empty string.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_2_9 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationValdatorApiVersion_1_2_9()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // ContentHashProvider.xml is parsed before ContentHashQueueProvider.xml. If this call throws,
    // the exception leaves runUpdate and the queue document is never parsed.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_9/" + "ContentHashProvider.xml");
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_9/" + "ContentHashQueueProvider.xml");
  }
}
