/*
 * Parses two XML documents from the 4_2_4 update folder through InstallUtil.parseDocument, each
 * with a folder string, the deploy path and a file path relative to the deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_4 implements UpdateApplicationModuleInterface
{

    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // CreateMetaDbBasePath.xml is parsed first, so an exception here stops the second document
        // from being applied.
        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_4/CreateMetaDbBasePath.xml");

        iu.parseDocument(sessionController, "/dummyPath", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_4/CreateDynaWebservicesBaseMetaDbProperties.xml");

    }
}
