/*
 * Deletes roiwebui.war/index.jsp below the deploy path when it is a regular file; a missing file
 * or a directory of that name is left alone.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

import java.io.File;

public class UpdateApplicationRoiWebUIVersion_4_5_0 implements UpdateApplicationModuleInterface {
    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
        File file = new File(deployPath + "/roi.ear/roiwebui.war/index.jsp");
        if (file.isFile()) {
            file.delete();
        }
    }
}
