/*
 * Application update step that imports two XML documents from the deploy path's roiprotocols_cmis
 * NewVersion autoupdate folder through InstallUtil: first the CMIS version-object definition, then
 * the CMIS MetaDb definition.
 */
package valdator.roiprotocols.autoupdate.cmis;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationCMISVersion_NewVersion implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController,
											 String deployPath) throws Exception {

		final InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_cmis/application_version_NewVersion/CreateVersionObjectCmis.xml");

        // Runs after the version-object import, on the same InstallUtil instance and with the same
        // fixed /dummyFolder and empty-string arguments.
        iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/roiprotocols_cmis/application_version_NewVersion/MetaDbCmis.xml");
		
	}

}
