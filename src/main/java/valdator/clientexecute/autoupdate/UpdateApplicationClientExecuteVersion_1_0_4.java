/*
 * Runs the 1.0.4 client-execute update by parsing two XML files from the 1.0.4 folder under
 * roi.ear, first the integration settings and then the basis objects.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_4 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_4/" + "UpdateClientIntegrationSettings.xml"); 
    // Runs only after the first parse returns normally; a failure there leaves this file unparsed.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_4/" + "UpdateBasisObjectsClientexecute.xml"); 

}

  }
