/*
 * Runs one address-module update step by building this version's XML directory from the deploy
 * path and handing its single descriptor to InstallUtil.parseDocument with the caller's session
 * controller.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_12 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationAddressVersion_4_3_12()
  {
  }
  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    // The trailing slash lets each file name be appended directly.
    String home = deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_12/";
    iu.parseDocument(sessionController, "/dummyFolder", "", home + "SampleAttributeExporter.xml");
        
  }   

}
