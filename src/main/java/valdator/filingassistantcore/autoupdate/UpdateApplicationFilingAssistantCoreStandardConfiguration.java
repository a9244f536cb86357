/*
 * Refreshes the Standard filing-assistant configuration from a packaged zip unless the active
 * Standard configuration already records the expected version string. It walks the configuration
 * names stored under the 2.0 control node of the meta database and remembers any other active one.
 * It then unpacks the archive through Packager and reactivates the remembered configuration
 * through FilingAssistantUtils.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.filingassistant.common.FilingAssistantUtils;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.Packager;
import valdator.roi.ejb.common.SessionController;

import java.io.FileInputStream;

public class UpdateApplicationFilingAssistantCoreStandardConfiguration implements UpdateApplicationModuleInterface
{
  private static final String VERSION = "1472817747687";
  
  private static final String NAME = "Standard";
  
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    MetaDb metaDb = sessionController.getMetaDbInstance();
    // A null listing skips the scan, so active stays null and the zip is unpacked with nothing
    // reactivated afterwards.
    String[] other = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control");
    String active = null;
    if (other != null) {
      // When several non-Standard configurations are active, each one overwrites active in turn,
      // so only the last one listed is reactivated.
      for (String name : other) {
        if ("true".equals(metaDb.getString("MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control/" + name + "/active"))) {
          if ("Standard".equals(name)) {
            // the active standard configuration is already at this version
            String version = metaDb.getString("MAIN_MODULE_MANAGEMENT/filingassistant/2.0/control/" + name + "/version");
            if ("1472817747687".equals(version)) {
              return;
            }
          } else {
            // remember another active configuration to reactivate it after unpacking
            active = name;
          }
        }
      }
    }

    String path = deployPath + "/roi.ear/autoupdate/xml/filingassistantcore_application_standard_configuration/Standard.zip";
    // Cp850 is the encoding name passed to Packager along with the zip stream.
    Packager.unpack(sessionController, new FileInputStream(path), "Cp850");
    if (active != null) {
      FilingAssistantUtils.activate(sessionController, active);
    }
  }
}
