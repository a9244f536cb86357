/*
 * Applies the 1.0.8 update step by parsing CleanUp.xml from this version's autoupdate folder under
 * the deploy path, using the same InstallUtil call pattern as the other numbered steps.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_1_0_8 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/Dummy", "", deployPath
				+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_8/" + "CleanUp.xml");
	}
}
