/*
 * Update step for agorumcoreoutlook version 1.0.0: runUpdate passes two XML files from the
 * deployed roi.ear to InstallUtil.parseDocument, each with the caller's session, the folder path
 * "/dummyFolder" and an empty string.
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Inizialiserung fuer die Module agorumcoreoutlook
 * 
 */
public class UpdateApplicationValdatorCoreOutlookVersion_1_0_0 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		// With deployPath "/srv/app" the file read is
		// /srv/app/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_0/RegisterValdatorCoreOutlookService.xml.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_0/" + "RegisterValdatorCoreOutlookService.xml");
		// Runs after the registration file; an exception from the first call skips this one.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_0/" + "CreateSettings.xml");
	}
}
