/*
 * Update step that passes the Wiki4WebSettings XML from the deployed autoupdate folder to
 * InstallUtil.parseDocument, using /DummyFolder as the target path.
 */
package valdator.desk4web.wiki.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationD4wWikiVersion_1_0_2 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		// As in the other steps, the file path is formed by appending to deployPath.
		InstallUtil iu = new InstallUtil();

		// create the settings file
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/d4wwikimodule_application_version_1_0_2/Wiki4WebSettings.xml");

	}

}
