package valdator.roi.autoupdate.recurring;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateScriptingLibrary implements UpdateApplicationModuleInterface
{
    public UpdateScriptingLibrary()
    {
    }

    /**
     * Runs on every update and uploads the bundled scripting library into
     * /valdator/roi/Scripting/Libraries.
     */
    @Override
    public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
    {
        FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi");
        // Creates the missing folders of the path below /valdator/roi.
        folder = folder.createPath("Scripting/Libraries");
        InstallUtil.uploadDir(deployPath + "/roi.ear/autoupdate/xml/royimodule_recurring_scripting_library", folder, false);
    }
}
