/*
 * Applies the 1.0.2 SMB update by passing CreateSmbIgnoreFilesSettings.xml from the
 * application_version_1_0_2 folder to InstallUtil.parseDocument; the full path is built from
 * deployPath and the third argument is left empty.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_0_2 implements UpdateApplicationModuleInterface{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_2/" +
										 "CreateSmbIgnoreFilesSettings.xml");
	}

}
