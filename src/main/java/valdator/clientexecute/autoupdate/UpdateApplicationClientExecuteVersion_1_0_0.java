/*
 * Runs the 1.0.0 client-execute update by passing CreateClientExecuteSettings.xml from the 1.0.0
 * folder under roi.ear to InstallUtil.parseDocument with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_0 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The fixed suffix begins with a slash, so deployPath is expected to name the directory that
    // holds roi.ear, without a trailing slash.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_0/" + "CreateClientExecuteSettings.xml");  
}

  }
