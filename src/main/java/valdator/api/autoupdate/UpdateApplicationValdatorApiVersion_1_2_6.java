/*
 * Performs an update step by passing four XML documents from the
 * agorumapi_application_version_1_2_6 folder under the deploy directory to
 * InstallUtil.parseDocument, one after another. Each call uses "/DummyFolder" and an empty string
 * as its other two arguments.
 */
package valdator.api.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorApiVersion_1_2_6 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationValdatorApiVersion_1_2_6()
  {
  }

  public void runUpdate(SessionController sc, String pathDeployFolder) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The documents are parsed in the order written. Because runUpdate declares Exception, a
    // failure here reaches the caller and the remaining three are not parsed.
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_6/" + "ApiDoc.xml");
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_6/" + "ObjDoc.xml");
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_6/" + "ApiDoc_home.xml");
    iu.parseDocument(sc, "/DummyFolder", "", pathDeployFolder + "/roi.ear/autoupdate/xml/" + "agorumapi_application_version_1_2_6/" + "ACL_PAI_ApiDoc.xml");
  }
}
