/*
 * Applies the 1.1.0 step by parsing CreateParameterAccessIdentifier.xml with
 * InstallUtil.parseDocument.
 */
package valdator.documentservice.server.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Update zur Version 1.1.0
 * Fügt die Definitionen für den ParameterAccessIdentifier ein.
 */
public class UpdateApplicationDocumentServiceVersion_1_1_0 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sc, String applicationDeployPath) throws Exception {

        final InstallUtil iu = new InstallUtil();
        // Here the deploy path goes in as the third argument and the archive-relative path as the
        // fourth, with the folder argument spelled "/DummyFolder"; this method never joins the two
        // itself.
        iu.parseDocument(sc, "/DummyFolder", applicationDeployPath,
                "/roi.ear/autoupdate/xml/documentservice_application_version_1_1_0/CreateParameterAccessIdentifier.xml");
    }
}
