/*
 * Applies one address-module update by parsing the single UpdatePullDownMenuAddressMailingList.xml
 * descriptor. Its path is the deploy path joined with this version's fixed XML directory, and it
 * is handled through InstallUtil and the given session controller.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_8 implements UpdateApplicationModuleInterface
{

  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_8/UpdatePullDownMenuAddressMailingList.xml");
    
  }   

}
