/*
 * Applies the 1.0.0 SMB update by passing one XML file, CreateProtocolACLForSmb.xml from the
 * application_version_1_0_0 folder, to InstallUtil.parseDocument, with deployPath prefixed onto
 * the file path and an empty third argument.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_0_0 implements UpdateApplicationModuleInterface{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_0/" +
										 "CreateProtocolACLForSmb.xml");
	}

}
