/*
 * Runs the install XML file RegisterChangeHistory.xml from the autoupdate folder for this version
 * through InstallUtil.parseDocument, with the session controller, the folder path "/DummyFolder"
 * and the deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_5_3 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_5_3/" + "RegisterChangeHistory.xml");
    }

}
