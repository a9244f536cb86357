/*
 * Performs the 1.0.0 upgrade of the filing-assistant core. It first rewrites the default
 * configuration name in the meta database. It then parses the Standard and Home documents, uploads
 * the Rename directory into the repository and finally parses Rename.xml, all through one
 * InstallUtil instance.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.api.config.common.MetaDbUtil;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreVersion_1_0_0 implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    // replace a missing or old default configuration with "Standard"
    try (MetaDbUtil metaDbUtil = new MetaDbUtil(sessionController, "MAIN_MODULE_MANAGEMENT/filingassistant/control/")) {
      String defaultConfig = metaDbUtil.getString("Default");
      // Only a missing value or the old FilingDefault name is replaced; any other default is left
      // untouched and nothing is committed.
      if ((defaultConfig == null) || ("FilingDefault".equals(defaultConfig))) {
        metaDbUtil.setString("Default", "Standard");
        metaDbUtil.commit();
      }
    }
    InstallUtil iu = new InstallUtil();
    // Each document is parsed against /DummyFolder with an empty second argument. Standard.xml and
    // Home.xml come from the filingassistant subfolder of this version's directory.
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_0/filingassistant/" + "Standard.xml");
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_0/filingassistant/" + "Home.xml");
    FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi");
    // The Rename directory is uploaded to /valdator/roi/FilingAssistant/Rename before Rename.xml is
    // parsed.
    InstallUtil.uploadDir(deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_0/Rename", folder.createPath("FilingAssistant/Rename"));
    iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
      "filingassistantcore_application_version_1_0_0/" + "Rename.xml");
  }
}
