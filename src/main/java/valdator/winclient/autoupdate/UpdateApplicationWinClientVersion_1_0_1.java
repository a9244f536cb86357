/*
 * Applies the winclient 1_0_1 update by passing the single file MetaDbEntriesClientUpdate.xml from
 * the deployed roi.ear autoupdate folder to InstallUtil.parseDocument under the caller's session.
 */
package valdator.winclient.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationWinClientVersion_1_0_1 implements UpdateApplicationModuleInterface {
	
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// Any exception from parseDocument is not caught here and reaches the caller, as runUpdate
		// declares throws Exception.
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_1_0_1/"+"MetaDbEntriesClientUpdate.xml");
	}

}
