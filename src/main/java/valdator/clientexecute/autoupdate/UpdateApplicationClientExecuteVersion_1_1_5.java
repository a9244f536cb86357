/*
 * Runs the 1.1.5 client-execute update by passing ShellOpenWindows.xml from the 1.1.5 folder under
 * roi.ear to InstallUtil.parseDocument with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_1_5 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // Any exception from parsing propagates to the caller of runUpdate unchanged.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_1_5/" + "ShellOpenWindows.xml"); 
}

  }
