/*
 * Applies the 1.0.1 update step of the application module by having InstallUtil parse a single XML
 * document from this version's autoupdate folder under the deploy path.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_1_0_1 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		final InstallUtil iu = new InstallUtil();
		// The document path is formed by appending a fixed relative path to deployPath as given;
		// "/Dummy" and the empty string are passed unchanged as the first two path arguments.
		iu.parseDocument(sessionController, "/Dummy", "",deployPath
				+ "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_1/"
				+ "AuditServices.xml");
	}
}
