/*
 * Runs the 1.1.0 client-execute update by parsing RegisterClientExecuteWebservices.xml and then
 * CreateDefaultExecutionValues.xml from the 1.1.0 folder under roi.ear with the caller's session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_1_0 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_1_0/" + "RegisterClientExecuteWebservices.xml"); 
    // Reached only when the webservice registration was parsed without an exception.
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_1_0/" + "CreateDefaultExecutionValues.xml"); 
}

  }
