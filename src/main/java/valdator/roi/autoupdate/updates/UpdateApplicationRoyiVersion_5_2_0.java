/*
 * Parses two XML resources in sequence through InstallUtil.parseDocument, first the task
 * definitions and then their ACL document. Exceptions are not caught, so if the first parse fails
 * the second one never runs.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_2_0 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/" + 
				"royimodule_application_version_5_2_0" + "/ContentTask-ACJs.xml");
		
		//add acl to this job
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/" + 
				"royimodule_application_version_5_2_0" + "/ContentTask-ACJs-ACL.xml");
	}
}
