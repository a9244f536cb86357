/*
 * Update step for version 1.0.4: runUpdate passes RegisterValdatorCoreOutlookService.xml and then
 * UpdateSettings.xml from the version_1_0_4 folder under deployPath to InstallUtil.parseDocument,
 * sharing one InstallUtil instance and the caller's session.
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Inizialiserung fuer die Module agorumcoreoutlook
 * 
 */
public class UpdateApplicationValdatorCoreOutlookVersion_1_0_4 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_4/" + "RegisterValdatorCoreOutlookService.xml");
		// Processed second; if parsing the registration file throws, runUpdate exits before this
		// line.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_4/" + "UpdateSettings.xml");
	}
}
