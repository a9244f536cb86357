/*
 * Parses four XML descriptors from this version's directory under the deploy path, one after
 * another. It uses a single InstallUtil and the given session controller, all against
 * /PullDownDummyFolder.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * No constructor is declared, so the language supplies a public no-argument one.
 */
public class UpdateApplicationAddressVersion_4_3_6 implements UpdateApplicationModuleInterface
{

  
  public void runUpdate(SessionController sessionController, String deployPath)throws Exception
  {
   
    InstallUtil iu = new InstallUtil();
    // The attach document is parsed first; if it throws, the address, book and organisation
    // documents are never reached.
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/UpdatePulldownMenuAttach.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/UpdatePullDownMenuAddress.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/UpdatePullDownMenuAddressBook.xml");
    iu.parseDocument(sessionController, "/PullDownDummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_6/UpdatePullDownMenuAddressOrganisation.xml");
        
  }   

}
