/*
 * Installs the filing-assistant scripting library. It resolves the /valdator/roi folder through
 * the session, creates the nested Scripting/Libraries/filingassistant path under it, and uploads
 * the deployed library directory into that folder.
 */
package valdator.filingassistantcore.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFilingAssistantCoreScriptingLibrary implements UpdateApplicationModuleInterface
{
  public void runUpdate(SessionController sessionController, String deployPath)
    throws Exception
  {
    // Creates Scripting/Libraries/filingassistant below /valdator/roi; the cast fails unless
    // /valdator/roi resolves to a folder.
    FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/roi");
    folder = folder.createPath("Scripting/Libraries/filingassistant");
    // The target is the folder returned by createPath, so the files land in the innermost
    // filingassistant folder and not in /valdator/roi itself.
    InstallUtil.uploadDir(deployPath + "/roi.ear/autoupdate/xml/filingassistantcore_application_scripting_library", folder, false);
  }
}
