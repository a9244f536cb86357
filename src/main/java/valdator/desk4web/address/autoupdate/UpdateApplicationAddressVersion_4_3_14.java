/*
 * Performs one update step: it derives this version's XML directory from the deploy path and has
 * InstallUtil parse the single descriptor in it within the given session.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_14 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationAddressVersion_4_3_14()
  {
  }
  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    // deployPath is joined as given, so a trailing slash on it yields a doubled separator in the
    // path.
    String home = deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_14/";
    iu.parseDocument(sessionController, "/dummyFolder", "", home + "AddressHandler.xml");           
  }   

}
