/*
 * Applies a single XML document, CreateParameterAccessIdentifier.xml from the version_1_0_2
 * folder, through the install helper.
 */
package valdator.desk4web.projecttime.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationProjectTimeVersion_1_0_2 implements UpdateApplicationModuleInterface
{

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception
    {
        InstallUtil iu = new InstallUtil();

        // A concrete parent path is passed here rather than the dummy one; with deployPath "/srv"
        // the XML is read from /srv/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_2/.
        iu.parseDocument(sessionController,
                "/valdator/roi/Administration/ParameterAccessIdentifier/NewProjectTimeFolder", "", deployPath
                        + "/roi.ear/autoupdate/xml/projecttimemodule_version_1_0_2/" + "CreateParameterAccessIdentifier.xml");

    }
}
