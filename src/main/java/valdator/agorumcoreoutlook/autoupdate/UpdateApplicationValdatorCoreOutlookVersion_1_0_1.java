/*
 * Update step for version 1.0.1: runUpdate hands UpdateValdatorCoreOutlookService.xml and then
 * UpdateSettings.xml, both from the version_1_0_1 folder under deployPath, to
 * InstallUtil.parseDocument with the caller's session.
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Inizialiserung fuer die Module agorumcoreoutlook
 * 
 */
public class UpdateApplicationValdatorCoreOutlookVersion_1_0_1 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_1/" + "UpdateValdatorCoreOutlookService.xml");
		// Any exception from the service file propagates out of runUpdate, so this settings file
		// is then not processed.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_1_0_1/" + "UpdateSettings.xml");
	}
}
