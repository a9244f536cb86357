/*
 * Renames two view objects under the home module's Details/Views path without reading XML or using
 * deployedPath. Each rename looks up the object by its old name and sets the new name only when
 * the lookup finds it.
 */
package valdator.home.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationHomeVersion_1_1_3 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployedPath) throws Exception {
   
        rename(sessionController, "000 Main", "500 Main");
        rename(sessionController, "010 Info", "600 Info");        

    }

    private void rename(SessionController sessionController, String oldName, String newName) throws Exception {
        GlobalObjectClientBean bundle = null;
        try {
            // The old name is appended to the fixed Views path as it stands, so "000 Main" gives
            // ".../Details/Views/000 Main".
            bundle = sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/home/control/Details/Views/" + oldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup leaves bundle null, so that rename is skipped; the first call's outcome
        // never stops the second.
        if (bundle != null) {
            // View umbenennen
            bundle.setName(newName);
        }

    }
}
