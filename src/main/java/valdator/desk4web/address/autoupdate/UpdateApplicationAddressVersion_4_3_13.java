/*
 * Applies an address-module update by parsing two XML descriptors from this version's directory
 * under the deploy path, one after the other, through one InstallUtil instance and the caller's
 * session controller.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_13 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationAddressVersion_4_3_13()
  {
  }
  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    String home = deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_13/";
    iu.parseDocument(sessionController, "/dummyFolder", "", home + "D4wAddressImage.xml");
    
    // Runs only if the first parse returned without throwing; an exception from either call leaves
    // runUpdate unchanged.
    iu.parseDocument(sessionController, "/dummyFolder", "", home + "D4wAddressImageRelation.xml");        
  }   

}
