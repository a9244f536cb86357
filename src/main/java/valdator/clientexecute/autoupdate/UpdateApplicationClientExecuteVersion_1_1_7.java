/*
 * Runs the 1.1.7 client-execute update by passing ShellOpenWindows.xml from the 1.1.7 folder under
 * roi.ear to InstallUtil.parseDocument with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_1_7 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // A null deployPath is concatenated as the text null rather than failing here.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_1_7/" + "ShellOpenWindows.xml"); 
}

  }
