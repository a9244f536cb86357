/*
 * Parses three XML resources against the same MetaDb SendMail control path, in fixed order:
 * SetTimePhasedActionSendMail, then SendMail, then SendMailTimePhasedActionCron. Here the first
 * argument is this path rather than /DummyFolder. Each call's exception propagates at once, so a
 * failing document stops the later ones from being parsed.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_2_4 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();

		iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/timephasedaction/control/SendMail", deployPath, 
				"/roi.ear/autoupdate/xml/royimodule_application_version_5_2_4/SetTimePhasedActionSendMail.xml");

		iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/timephasedaction/control/SendMail", deployPath, 
				"/roi.ear/autoupdate/xml/royimodule_application_version_5_2_4/SendMail.xml");

		iu.parseDocument(sessionController, "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/timephasedaction/control/SendMail", deployPath, 
				"/roi.ear/autoupdate/xml/royimodule_application_version_5_2_4/SendMailTimePhasedActionCron.xml");
	}
}
