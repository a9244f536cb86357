/*
 * Adds a "CoreUUID" property entry to the MetaDb property bundle at the roi control path, using
 * MetaDbUtils, with its value taken from UUIDGenerator.get() when the update runs.
 */
package valdator.roi.autoupdate.updates;

import valdator.commons.uuid.UUIDGenerator;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.metadb.common.MetaDbUtils;

@SuppressWarnings("unused")
public class UpdateApplicationRoyiVersion_5_3_9 implements UpdateApplicationModuleInterface {

    /**
     * create MetaDbPropertyEntryObject:
     * - <code>"/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control"</code> --
     * <code>"CoreUUID"</code>
     * 
     * @see UUIDGenerator#get()
     */
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        MetaDbUtils metaDbUtils = new MetaDbUtils( sessionController );

        // The cast expects the object at this path to be a property bundle.
        MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) sessionController
                .findGlobalObjectByPath( "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roi/control" );
        
        // The value is not fixed in code: it is produced by UUIDGenerator at the moment this
        // update runs.
        metaDbUtils.createMetaDbPropertyEntryObjectClientBean(
            bundle, 
            "CoreUUID", 
            1L, 
            UUIDGenerator.get() );
    }

}
