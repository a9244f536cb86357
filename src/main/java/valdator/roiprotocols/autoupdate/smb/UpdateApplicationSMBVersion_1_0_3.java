/*
 * Applies the 1.0.3 SMB update by parsing CreateLockingSettings.xml from the
 * application_version_1_0_3 folder through InstallUtil. Versions 1.0.4 and 1.0.5 use the same file
 * name, each from their own folder.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_0_3 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_3/" +
										 "CreateLockingSettings.xml");
	}

}
