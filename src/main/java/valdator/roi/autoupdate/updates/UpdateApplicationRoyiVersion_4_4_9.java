/*
 * Applies RegisterMailAsteriskSearchClasses.xml from the 4_4_9 autoupdate directory through a new
 * InstallUtil.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_4_9
	implements UpdateApplicationModuleInterface
{

// ---------------------------------------------------------------------------------------
// Fuer ROI Intallation :
//   Java-Klasse : valdator.roi.autoupdate.updates.UpdateApplicationRoyiVersion_4_4_9
// ---------------------------------------------------------------------------------------

    @Override
    public void runUpdate( SessionController sessionController, String deployPath ) throws Exception
    {
		InstallUtil iu = new InstallUtil();
		// The relative path is given as one string literal, directory and file name together, and
		// is passed alongside deployPath; exceptions propagate to the caller.
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_4_9/RegisterMailAsteriskSearchClasses.xml");
    }

}
