/*
 * Applies the winclient 1_0_0 update by passing one XML file, PortalMenuUpdate.xml, from the
 * deployed roi.ear autoupdate folder to InstallUtil.parseDocument with the caller's session.
 */
package valdator.winclient.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationWinClientVersion_1_0_0 implements UpdateApplicationModuleInterface {
	
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		// The path is joined without any separator check, e.g. deployPath "/opt/app" gives
		// "/opt/app/roi.ear/autoupdate/xml/...". A parse failure propagates out of runUpdate
		// uncaught.
		iu.parseDocument(sessionController, "/dummyFolder","",deployPath+"/roi.ear/autoupdate/xml/winclient_application_version_1_0_0/"+"PortalMenuUpdate.xml");
	}
}
