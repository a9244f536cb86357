/*
 * Runs one update step: CreateParameterAccessIdentifier5.xml is passed to a new InstallUtil's
 * parseDocument with /DummyFolder and an empty string, for example as
 * /srv/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_25/CreateParameterAccessIdentifier5.xml
 * when deployPath is /srv.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_25 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
        iu.parseDocument(sessionController, "/DummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/" + 
                "roiwebuimodule_application_version_4_1_25/" + "CreateParameterAccessIdentifier5.xml");
	}

}
