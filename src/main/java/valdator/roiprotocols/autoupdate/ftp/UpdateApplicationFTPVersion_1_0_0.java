/*
 * Application update step that imports the FTP protocol ACL definition XML from the deploy path's
 * roiprotocols_ftp 1.0.0 autoupdate folder through InstallUtil, with fixed /dummyFolder and
 * empty-string arguments.
 */
package valdator.roiprotocols.autoupdate.ftp;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFTPVersion_1_0_0 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_ftp/application_version_1_0_0/CreateProtocolACLForFTP.xml");
	}

}
