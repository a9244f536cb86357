/*
 * Runs the 1.0.3 client-execute update: two XML files from the 1.0.3 folder under roi.ear are
 * parsed in turn by one InstallUtil with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_3 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_3/" + "UpdateClientExecuteWebservices.xml"); 
    // Reached only if the webservices file was parsed without throwing.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_3/" + "CreateClientIntegrationSettings.xml"); 
}

  }
