/*
 * Parses UpdateMetaDbBasePath.xml from the 4_2_6 update folder through InstallUtil, passing the
 * folder string /DummyFolder and the deploy path; exceptions go to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_6 implements UpdateApplicationModuleInterface
{


    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {

        InstallUtil iu = new InstallUtil();

        iu.parseDocument(sessionController, "/DummyFolder", deployPath,
            "/roi.ear/autoupdate/xml/"
                + "royimodule_application_version_4_2_6//UpdateMetaDbBasePath.xml");

    }
}
