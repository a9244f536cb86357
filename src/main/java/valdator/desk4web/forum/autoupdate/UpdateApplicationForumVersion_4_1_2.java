package valdator.desk4web.forum.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Module update that uses {@link InstallUtil} to parse and execute the update xml
 * below the deploy path.
 */
public class UpdateApplicationForumVersion_4_1_2 implements UpdateApplicationModuleInterface
{
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      InstallUtil iu = new InstallUtil();
      // Reads RegisterForumIsFile.xml from the 4_1_2 folder under roi.ear in the deploy path, so
      // the folder name must match this class's version.
      iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/forummodule_application_version_4_1_2/" + "RegisterForumIsFile.xml");
   }
}
