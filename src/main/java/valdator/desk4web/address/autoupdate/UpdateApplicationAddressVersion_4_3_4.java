/*
 * Runs an address-module update by parsing four XML descriptors in a fixed order from this
 * version's directory under the deploy path. Each is parsed against /PullDownDummyFolder through
 * one InstallUtil instance.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_4 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationAddressVersion_4_3_4()
  {
  }
  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    // Each call builds its full path inline from deployPath. The calls run in sequence, and the
    // first that throws stops the rest, leaving earlier documents already parsed.
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_4/UpdatePullDownMenuAddress.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_4/UpdatePullDownMenuAddressBook.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_4/UpdatePullDownMenuAddressMailingList.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_4/UpdatePullDownMenuAddressOrganisation.xml");
        
  }   

}
