/*
 * Repeats the four-document pull-down update of the 4_3_4 step but reads from the 4_3_5 directory.
 * InstallUtil parses each descriptor under the deploy path in turn against /PullDownDummyFolder
 * using the caller's session controller.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_5 implements UpdateApplicationModuleInterface
{

  public UpdateApplicationAddressVersion_4_3_5()
  {
  }
  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    // Order is set by the statement sequence. An exception from any call ends runUpdate, with the
    // documents before it already parsed and those after it skipped.
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/UpdatePullDownMenuAddress.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/UpdatePullDownMenuAddressBook.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/UpdatePullDownMenuAddressMailingList.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_5/UpdatePullDownMenuAddressOrganisation.xml");
        
  }   

}
