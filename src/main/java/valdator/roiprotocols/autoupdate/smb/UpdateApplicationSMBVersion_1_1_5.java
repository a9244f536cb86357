/*
 * Applies the 1.1.5 SMB update by parsing MetaDb.xml through InstallUtil. Unlike the 1.0.x
 * updates, deployPath is passed as its own argument, and the file path starts at /roi.ear.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationSMBVersion_1_1_5 implements UpdateApplicationModuleInterface{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, 
				 "/DummyFolder", 
				 deployPath,
				 "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_1_5/MetaDb.xml");
	}
}
