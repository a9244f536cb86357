/*
 * Creates the GENERICRELATIONOBJECT database object from its XML descriptor, then parses a second
 * XML resource through InstallUtil.parseDocument. An exception from the first call stops the
 * update before the document is parsed.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_5_0_8  implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		
		// createDBObject gets a full path already joined to deployPath, while parseDocument below
		// takes deployPath and the relative path as separate arguments.
		iu.createDBObject(sessionController, "GENERICRELATIONOBJECT", "", 
				deployPath + "/roi.ear/autoupdate/xml/" + "royimodule_application_version_5_0_8" + "/" + "GenericRelationObject.xml");
		
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/" 
				+ "royimodule_application_version_5_0_8" + "/MetaDb-GenericRelation.xml");
	}
}
