/*
 * Sets the client module's protocol and port settings in the MetaDb as part of the 1.0.0 update.
 * It first reads the stored default web service URL. The key the protocol value is written under
 * depends on whether that URL still equals one fixed literal. Both values are then committed
 * through a single MetaDbUtil.
 */
package valdator.client.autoupdate;

import valdator.api.config.common.MetaDbUtil;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;

/**
 * This {@link UpdateApplicationValdatorClientVersion_1_0_0} class is to update the 'ValdatorClient'
 * application to a new version '1.0.0'.
 */
public class UpdateApplicationValdatorClientVersion_1_0_0 implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        GlobalObjectClientBean currentUrl = sessionController
                .findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT"
                        + "/dynawebservices/common/DefaultUrl/[ DefaultUrl ]/url");
        // the protocol is set directly only if the default web service url is still unchanged
        boolean changeDefaultValue = false;
        // A null lookup result also fails this instanceof test, so a missing entry leaves
        // changeDefaultValue false.
        if (currentUrl instanceof MetaDbPropertyEntryObjectClientBean) {
            // Calling equals on the literal keeps a null string value from throwing; it just
            // compares as unequal.
            if ("https://${IP:roihost}:443/dynawebservices/call"
                    .equals(((MetaDbPropertyEntryObjectClientBean) currentUrl).getStringValue())) {
                changeDefaultValue = true;
            }
        }
        try (MetaDbUtil metaDb = new MetaDbUtil(sessionController,
                "MAIN_MODULE_MANAGEMENT/client/");) {
            if (changeDefaultValue) {
                metaDb.setString("Protocol", "https");
            } else {
                // Any other stored URL, or a missing or non-property entry, writes the value under
                // the '#Protocol' key instead.
                metaDb.setString("#Protocol", "https");
            }
            metaDb.setString("#Port", "443");
            // Commit runs inside the try block, so both writes are committed before
            // try-with-resources closes the MetaDbUtil.
            metaDb.commit();
        }
    }
}
