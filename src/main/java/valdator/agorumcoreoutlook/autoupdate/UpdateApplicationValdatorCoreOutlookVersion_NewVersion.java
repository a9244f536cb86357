/*
 * Update step for the version labeled newversion: runUpdate passes three XML files from the
 * version_newversion folder under deployPath to InstallUtil.parseDocument, in order: version
 * object, service registration, class names.
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

/**
 * Inizialiserung fuer die Module agorumcoreoutlook
 * 
 */
public class UpdateApplicationValdatorCoreOutlookVersion_NewVersion implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		// Unlike the other calls, this one gives the folder path "/Administration/Version/Modul
		// agorumcoreoutlook" instead of "/dummyFolder".
		iu.parseDocument(sessionController, "/Administration/Version/Modul agorumcoreoutlook", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_newversion/" + "CreateValdatorCoreOutlookVersionObject.xml");
		// Any exception from a call ends runUpdate, leaving the later files unprocessed.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_newversion/" + "RegisterValdatorCoreOutlookService.xml");
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/agorumcoreoutlook_application_version_newversion/" + "CreateValdatorCoreOutlookClassNames.xml");
	}
}
