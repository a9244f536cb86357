/*
 * Applies CreatePdf-format MetaDb settings by passing CreateMetaDbSettingsPDF.xml and the deploy
 * path to InstallUtil.parseDocument.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_7 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_7/CreateMetaDbSettingsPDF.xml");
		}
		catch(Throwable t){
			// Errors are caught as well. The caller sees a new Exception carrying only the
			// message, and the full trace is printed to stderr.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
