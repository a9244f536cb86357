/*
 * Applies CreateNetworkAccessSettingsSample.xml from the 4_5_10 autoupdate directory under
 * deployPath through a new InstallUtil, letting any parsing exception reach the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_5_10
	implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate( SessionController sessionController, String deployPath ) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		// The directory ends in a slash, so the file name is appended directly.
		iu.parseDocument( sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_5_10/" + "CreateNetworkAccessSettingsSample.xml" );
	}
}
