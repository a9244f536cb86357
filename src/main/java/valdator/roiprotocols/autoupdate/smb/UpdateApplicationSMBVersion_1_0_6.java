/*
 * Applies the 1.0.6 SMB update by passing four XML files from the application_version_1_0_6 folder
 * to a single InstallUtil, one parseDocument call after another.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_0_6 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();

		// The calls run strictly in this order and none catches exceptions. A failure while
		// parsing one file therefore propagates out of runUpdate, and the files after it are not
		// parsed.
		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_6/" +
										 "RoiProtocolsFileStructure.xml");

		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_6/" +
										 "CreateParameterAccessIdentifier.xml");

		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_6/" +
										 "PortalMenuAdministration.xml");

		iu.parseDocument(sessionController,
										 "/dummyFolder",
										 "",
										 deployPath + "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_0_6/" +
										 "PullDownMenuUnclosedSmbObjects.xml");
	}

}
