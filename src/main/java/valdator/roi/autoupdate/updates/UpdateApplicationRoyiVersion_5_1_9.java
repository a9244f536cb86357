/*
 * Parses one example report XML resource through InstallUtil.parseDocument with a path relative to
 * deployPath; any failure is printed to standard error and then rethrown unchanged, so the update
 * is still reported as failed.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_1_9 implements UpdateApplicationModuleInterface {
	
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		
		InstallUtil iu = new InstallUtil();
		
		try {
			iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/" + "royimodule_application_version_5_1_9" + "/AddDownloadQuotaWeeklyReport_Example.xml");
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}	
}
