/*
 * Parses the deployed documents of the newest filing-assistant core release in a fixed order
 * through one InstallUtil. The version-object document comes first, followed by four documents
 * from the filingassistant subfolder: MetaDb, MetaDb-FilingAssistantUploads,
 * FilingAssistantHandler and CreateFolder.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_NewVersion implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Unlike the other calls, this one targets /Administration/Version/Modul FilingAssistantCore
    // instead of /DummyFolder, and its file sits directly in the newversion directory.
    iu.parseDocument(sessionController, "/Administration/Version/Modul FilingAssistantCore", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_newversion/" + "CreateFilingAssistantCoreVersionObject.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_newversion/filingassistant/" + "MetaDb.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_newversion/filingassistant/" + "MetaDb-FilingAssistantUploads.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_newversion/filingassistant/" + "FilingAssistantHandler.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_newversion/filingassistant/" + "CreateFolder.xml");
  }
}
