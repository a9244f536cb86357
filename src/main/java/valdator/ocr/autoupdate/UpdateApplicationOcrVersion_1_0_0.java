/*
 * Runs an update step that builds a versioned XML folder path under the deployed roi.ear and
 * passes its single ocr.xml to InstallUtil.parseDocument with the caller's session.
 */
package valdator.ocr.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationOcrVersion_1_0_0 implements UpdateApplicationModuleInterface
{

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception
  {
    // The trailing slash lets the file name be appended directly.
    String xmlDirectory = deployPath + "/roi.ear/autoupdate/xml/ocr_application_version_1_0_0/";
    
    InstallUtil iu = new InstallUtil();
    
    // OCR Anwendung anlegen
    iu.parseDocument(sessionController, "/DummyFolder", "", xmlDirectory + "ocr.xml");
  }
}
