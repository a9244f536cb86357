/*
 * Runs the update step for the newest folder task version by calling one InstallUtil instance's
 * parseDocument three times in a row. Each call gets an XML file under the deploy path. The first
 * call targets a folder under /Administration/Version and the other two target "/DummyFolder".
 */
package valdator.foldertask.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationFolderTaskVersion_NewVersion implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();

		// Here the second argument is empty, and the full path, file name included, goes in the
		// last argument.
		iu.parseDocument(sessionController, "/Administration/Version/Modul ConfigFolderTask", "",
				deployPath + "/roi.ear/autoupdate/xml/" + "foldertask_application_version_newversion/" + "CreateFolderTaskVersionObject.xml");

		iu.parseDocument(sessionController, "/DummyFolder", "",
				deployPath + "/roi.ear/autoupdate/xml/" + "foldertask_application_version_newversion/" + "foldertask/" + "PAI.xml");
		
		// This comes after PAI.xml. An exception from any call ends the update before later files
		// are read.
		iu.parseDocument(sessionController, "/DummyFolder", "",
				deployPath + "/roi.ear/autoupdate/xml/" + "foldertask_application_version_newversion/" + "foldertask/" + "MetaDb.xml");

	}
}
