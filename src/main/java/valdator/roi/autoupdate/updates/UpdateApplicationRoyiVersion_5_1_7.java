/*
 * Applies one XML resource through InstallUtil.parseDocument with a path relative to deployPath;
 * exceptions are not handled here and go straight to the caller.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_1_7 implements UpdateApplicationModuleInterface {
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/" + 
				"royimodule_application_version_5_1_7" + "/MetaDb-MaxExecutionTime.xml");
	}
}
