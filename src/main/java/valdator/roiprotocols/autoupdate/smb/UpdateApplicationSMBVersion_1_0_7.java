/*
 * Applies the 1.0.7 SMB update by parsing UpdateLockSettings.xml from the
 * application_version_1_0_7 folder through InstallUtil, with deployPath prefixed onto the path and
 * an empty third argument.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_0_7 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController,
						 "/dummyFolder",
						 "",
						 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_7/" +
										 "UpdateLockSettings.xml");
	}
}
