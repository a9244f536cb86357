/*
 * Creates the module's version object by parsing an XML document through InstallUtil. Unlike the
 * numbered steps, it passes /Administration/Version/Modul ValdatorCoreAudit as the first path
 * argument instead of /Dummy.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_NewVersion implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		final InstallUtil iu = new InstallUtil();
		// Create version-object
		iu.parseDocument(sessionController, "/Administration/Version/Modul ValdatorCoreAudit", "", deployPath
				+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_newversion/"
				+ "CreateValdatorCoreAuditVersionObject.xml");
	}
}
