/*
 * Applies three XML documents from the deployment directory through one InstallUtil instance, in a
 * fixed order. The first uses the '/Administration/Version/Modul ValdatorClient' path and the
 * other two use '/DummyFolder'.
 */
package valdator.client.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * This {@link UpdateApplicationValdatorClientVersion_NewVersion} class is to update
 * the 'ValdatorClient' application to a new version.
 */
public class UpdateApplicationValdatorClientVersion_NewVersion implements UpdateApplicationModuleInterface {

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        InstallUtil iu = new InstallUtil();

        // File paths are built by plain string concatenation onto deployPath, with no separator
        // handling, so deployPath must hold the directory that contains 'roi.ear'.
        iu.parseDocument(sessionController, "/Administration/Version/Modul ValdatorClient", "",
                deployPath + "/roi.ear/autoupdate/xml/agorumclient_application_version_newversion/"
                        + "CreateValdatorClientVersionObject.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/agorumclient_application_version_newversion/agorumclient/"
                        + "API.xml");
        iu.parseDocument(sessionController, "/DummyFolder", "",
                deployPath + "/roi.ear/autoupdate/xml/agorumclient_application_version_newversion/agorumclient/"
                        + "AddOns.xml");
    }
}
