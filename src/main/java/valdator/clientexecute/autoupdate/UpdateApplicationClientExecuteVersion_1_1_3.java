/*
 * Runs the 1.1.3 client-execute update by passing RegisteClientExecuteService.xml from the 1.1.3
 * folder under roi.ear to InstallUtil.parseDocument with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_1_3 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The file name is used exactly as spelled, so it must match the deployed file.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_1_3/" + "RegisteClientExecuteService.xml"); 
}

  }
