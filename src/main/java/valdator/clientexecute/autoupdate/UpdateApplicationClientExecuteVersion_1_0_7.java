/*
 * Runs the 1.0.7 client-execute update by passing RegisterClientExecuteWebservices.xml from the
 * 1.0.7 folder under roi.ear to InstallUtil.parseDocument with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_7 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    // The folder name carries the version, so this reads a different file from the one used in
    // 1.0.5.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_7/" + "RegisterClientExecuteWebservices.xml"); 
}

  }
