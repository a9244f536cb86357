/*
 * Implements the application update contract with a runUpdate that does nothing, so running this
 * module changes no state and never throws.
 */
package valdator.roi.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

/*
 * update_application_dummy
 * 
 * dummy.
 */
public class UpdateApplicationDummy implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
    }
}
