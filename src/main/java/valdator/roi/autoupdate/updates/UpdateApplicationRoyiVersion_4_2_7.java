/*
 * Parses one XML document, then moves three MetaDb property bundles below MAIN_MODULE_MANAGEMENT:
 * clientexecute and webservices from valdator/ngos, and roiwebui from valdator/modules. Each move
 * looks up the destination, the source and the old parent by full path under
 * /valdator/ngos/MetaDb. A move is skipped when any of the three lookups yields null, and the
 * later moves still run. The webservices bundle is also renamed to dynawebservices.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_7 implements UpdateApplicationModuleInterface
{
    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // The document is parsed before any lookup, so whatever it changes is already in place
        // when the bundles are fetched by path.
        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_7//CreateBasisObjectsClientexecute.xml");

        // move the clientexecute bundle below MAIN_MODULE_MANAGEMENT
        MetaDbPropertyBundleObjectClientBean propDest = (MetaDbPropertyBundleObjectClientBean) sessionController
            .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "MAIN_MODULE_MANAGEMENT");

        MetaDbPropertyBundleObjectClientBean propSource = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "valdator/ngos/clientexecute");

        MetaDbPropertyBundleObjectClientBean propPath = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "valdator/ngos");
        
        // All three beans must be present. Otherwise the clientexecute bundle is left where it is
        // and nothing is thrown.
        if(propSource != null && propDest != null &&  propPath != null)
        {
            // Detach from valdator/ngos first, then attach below MAIN_MODULE_MANAGEMENT.
            propPath.removeItem(propSource);
            propDest.addItem(propSource);
        }
        
        // The destination and the old parent are fetched again by path rather than reused, so
        // these beans are read after the previous move has been made.
        propDest = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "MAIN_MODULE_MANAGEMENT");

        propSource = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "valdator/ngos/webservices");

        propPath = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "valdator/ngos");
        
        if(propSource != null && propDest != null &&  propPath != null)
        {
            propPath.removeItem(propSource);
            propDest.addItem(propSource);
            // The rename happens after the bundle is attached below MAIN_MODULE_MANAGEMENT, so its
            // name there becomes dynawebservices; a skipped move also skips the rename.
            propSource.setName("dynawebservices");
        }

        propDest = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "MAIN_MODULE_MANAGEMENT");

        propSource = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "valdator/modules/roiwebui");

        // For roiwebui the old parent is valdator/modules, not valdator/ngos.
        propPath = (MetaDbPropertyBundleObjectClientBean) sessionController
        .findGlobalObjectByPath("/valdator/ngos/MetaDb/" + "valdator/modules");
        
        // The same all-or-nothing check applies here; unlike webservices, roiwebui keeps its name.
        if(propSource != null && propDest != null &&  propPath != null)
        {
            propPath.removeItem(propSource);
            propDest.addItem(propSource);
        }

        
    }
}
