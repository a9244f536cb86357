/*
 * Runs the 1.0.1 client-execute update by parsing two XML files from the 1.0.1 folder under
 * roi.ear through one InstallUtil, in the order written.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_1 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_1/" + "CreateClientExecuteSettings.xml");  
    // Parsed only after the settings file returns normally; if the first parseDocument throws, the
    // exception leaves runUpdate and this file is not read.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_1/" + "RegisterClientExecuteWebservices.xml"); 
}

  }
