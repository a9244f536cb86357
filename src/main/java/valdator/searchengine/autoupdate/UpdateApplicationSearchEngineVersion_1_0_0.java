/*
 * Runs the version 1.0.0 search engine application update by passing LuceneSettings.xml from that
 * version's autoupdate XML folder under the deploy path to InstallUtil.parseDocument, with folder
 * path /DummyFolder and an empty string.
 */
package valdator.searchengine.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSearchEngineVersion_1_0_0 implements UpdateApplicationModuleInterface
{
   @Override
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      InstallUtil iu = new InstallUtil();
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/searchengine_application_version_1_0_0/" + "LuceneSettings.xml");
   }

}
