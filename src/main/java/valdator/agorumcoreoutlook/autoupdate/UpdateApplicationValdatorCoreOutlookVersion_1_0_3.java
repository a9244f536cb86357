/*
 * Update step for version 1.0.3: runUpdate hands one file, RegisterValdatorCoreOutlookService.xml
 * from the version_1_0_3 folder, to InstallUtil.parseDocument with the caller's session.
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Inizialiserung fuer die Module agorumcoreoutlook
 * 
 */
public class UpdateApplicationValdatorCoreOutlookVersion_1_0_3 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		// deployPath is joined without checks; a trailing slash in it gives a doubled slash before
		// roi.ear.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_3/" + "RegisterValdatorCoreOutlookService.xml");
	}
}
