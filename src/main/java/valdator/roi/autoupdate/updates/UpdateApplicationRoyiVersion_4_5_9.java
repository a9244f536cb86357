/*
 * Registers the class valdator.roi.ejb.mbeans.MetaDbWarmupService with a new CryptKeyController
 * under the names "metadb" and "master". It passes the caller inherited from
 * UpdateApplicationModuleBase and the session controller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_5_9 extends UpdateApplicationModuleBase
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        CryptKeyController cryptKeyController = new CryptKeyController();
        cryptKeyController.registerClass("metadb", "valdator.roi.ejb.mbeans.MetaDbWarmupService", "master", caller, sessionController);
    }

}
