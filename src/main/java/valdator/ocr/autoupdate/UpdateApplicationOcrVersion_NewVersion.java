/*
 * Runs an update step that reads three XML files from one versioned folder under the deployed
 * roi.ear and passes each, in order, to one shared InstallUtil with the caller's session; an
 * exception from any call skips the rest.
 */
package valdator.ocr.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationOcrVersion_NewVersion implements UpdateApplicationModuleInterface
{

  @Override
  public void runUpdate(SessionController sessionController, String deployPath) throws Exception
  {
    // The trailing slash lets each file name be appended directly.
    String xmlDirectory = deployPath + "/roi.ear/autoupdate/xml/ocr_application_version_newversion/";
    
    InstallUtil iu = new InstallUtil();
    
    // OCR Version Objekt 'Modul OCR' anlegen
    iu.parseDocument(sessionController, "/Administration/Version/Modul OCR", "", xmlDirectory + "CreateOcrVersionObject.xml");
    
    // Bildformate anlegen
    iu.parseDocument(sessionController, "/DummyFolder", "", xmlDirectory + "CreateImageFormatObjects.xml");
    
    // OCR Einstellungen anlegen
    iu.parseDocument(sessionController, "/DummyFolder", "", xmlDirectory + "CreateMetaDbDocumentTextHandlerSettings.xml");
  }
}
