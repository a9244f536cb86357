/*
 * Runs the 1.0.6 client-execute update: parses CreateParameterAccessIdentifier.xml from the 1.0.6
 * folder under roi.ear, then calls makePAIPublic for ClientExecute on the same session.
 */
package valdator.clientexecute.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationClientExecuteVersion_1_0_6 implements UpdateApplicationModuleInterface
{

  public void runUpdate( SessionController sessionController, String deployPath) throws Exception
  {
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/clientexecute_application_version_1_0_6/" + "CreateParameterAccessIdentifier.xml"); 
    // Called only after parsing returns; if parseDocument throws, this step is skipped.
    iu.makePAIPublic(sessionController, "ClientExecute");
}

  }
