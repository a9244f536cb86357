/*
 * Creates a permission bundle named AG_PB_CHECK_OUT with a fixed access level. It fills a
 * definition bound to the session and passes it to createInternalObject.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.PermissionBundleObjectClientBeanDefinition;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_4_0 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        PermissionBundleObjectClientBeanDefinition def = new PermissionBundleObjectClientBeanDefinition(sessionController);

        def.setName("AG_PB_CHECK_OUT");
        def.setAccessLevel(new AccessLevel(1048613L));
        
        // Nothing is stored until this call, because the definition only gathers the settings.
        sessionController.createInternalObject(def);
    }
}
