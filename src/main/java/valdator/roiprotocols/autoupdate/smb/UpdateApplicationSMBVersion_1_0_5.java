/*
 * Applies the 1.0.5 SMB update by parsing CreateLockingSettings.xml through InstallUtil. The file
 * is read from the application_version_1_0_5 folder, with deployPath prefixed onto the path and an
 * empty third argument.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_0_5 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_5/" +
										 "CreateLockingSettings.xml");
	}

}
