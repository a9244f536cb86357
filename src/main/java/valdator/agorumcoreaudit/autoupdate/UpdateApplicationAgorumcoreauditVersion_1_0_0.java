/*
 * Deploys the audit server services during the application update by having InstallUtil parse the
 * bundled AuditServices.xml under the deploy path, passing "/Dummy" and an empty string as its
 * other arguments.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_1_0_0 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		// XML für Auditserver automatisch deployen
		InstallUtil installUtil = new InstallUtil();

		installUtil.parseDocument(
				sessionController,
				"/Dummy",
				"",
				deployPath + "/roi.ear/autoupdate/xml/agorumcoreaudit_application_version_1_0_0/" + "AuditServices.xml");
	}

}
