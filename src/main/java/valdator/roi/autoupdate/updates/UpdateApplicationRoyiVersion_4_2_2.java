/*
 * Creates the MAILFILTEROBJECT database object through InstallUtil from MailFilterObject.xml in
 * the 4_2_2 update folder below the deploy path; any exception goes to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_2_2 implements UpdateApplicationModuleInterface
{


    @Override
    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        iu.createDBObject(sessionController, "MAILFILTEROBJECT", "", deployPath
            + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_4_2_2/"
            + "MailFilterObject.xml");
    }
}
