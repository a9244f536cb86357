/*
 * Update step for version 1.0.2: runUpdate passes the single file UpdateSettings.xml from the
 * version_1_0_2 folder under deployPath to InstallUtil.parseDocument, using the caller's session
 * and "/dummyFolder".
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorCoreOutlookVersion_1_0_2 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_2/" + "UpdateSettings.xml");
	}
}
