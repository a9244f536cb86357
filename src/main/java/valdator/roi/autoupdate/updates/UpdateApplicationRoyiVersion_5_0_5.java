/*
 * Applies one XML resource through InstallUtil.parseDocument with a path relative to deployPath;
 * any failure is printed to standard error and then rethrown unchanged, so the caller still sees
 * the update fail.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_0_5  implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		
		try {
			iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/" + 
					"royimodule_application_version_5_0_5" + "/MetaDb-DownloadQuota.xml");
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}	
}
