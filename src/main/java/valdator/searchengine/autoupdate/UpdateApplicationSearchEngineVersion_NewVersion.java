/*
 * Runs the current-version search engine application update by passing two XML files from the
 * newversion autoupdate folder to InstallUtil.parseDocument in order. The first is
 * CreateSearchEngineVersionObject.xml with folder path /Administration/Version/Modul SearchEngine,
 * and the second is LuceneSettings.xml with /DummyFolder.
 */
package valdator.searchengine.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSearchEngineVersion_NewVersion implements UpdateApplicationModuleInterface
{
   @Override
   public void runUpdate(SessionController sessionController, String deployPath) throws Exception
   {
      InstallUtil iu = new InstallUtil();
      iu.parseDocument(sessionController, "/Administration/Version/Modul SearchEngine", "", deployPath
            + "/roi.ear/autoupdate/xml/searchengine_application_version_newversion/" + "CreateSearchEngineVersionObject.xml");
      iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/searchengine_application_version_newversion/" + "LuceneSettings.xml");
   }

}
