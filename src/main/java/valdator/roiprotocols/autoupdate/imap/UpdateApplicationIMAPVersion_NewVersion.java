/*
 * Application update step that imports the IMAP version-object XML from the deploy path's
 * roiprotocols_imap NewVersion autoupdate folder through InstallUtil, with fixed /dummyFolder and
 * empty-string arguments.
 */
package valdator.roiprotocols.autoupdate.imap;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationIMAPVersion_NewVersion implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_imap/application_version_NewVersion/CreateVersionObjectImap.xml");
	}

}
