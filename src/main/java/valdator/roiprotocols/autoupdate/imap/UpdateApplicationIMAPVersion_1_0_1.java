/*
 * Application update step that imports the IMAP settings creation XML from the deploy path's
 * roiprotocols_imap 1.0.1 autoupdate folder through InstallUtil, with fixed /dummyFolder and
 * empty-string arguments.
 */
package valdator.roiprotocols.autoupdate.imap;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationIMAPVersion_1_0_1 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_imap/application_version_1_0_1/CreateImapSettings.xml");
	}

}
