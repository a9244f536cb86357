/*
 * Runs the forum module's 4.1.0 update by having InstallUtil parse one XML file under the deployed
 * archive's autoupdate folder.
 */
package valdator.desk4web.forum.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationForumVersion_4_1_0 implements UpdateApplicationModuleInterface
{
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      InstallUtil iu = new InstallUtil();
      // The XML location is deployPath followed by a fixed, version-specific relative path.
      iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/forummodule_application_version_4_1_0/" + "RegisterForumAllowedSmbObjects.xml");
   }
}
