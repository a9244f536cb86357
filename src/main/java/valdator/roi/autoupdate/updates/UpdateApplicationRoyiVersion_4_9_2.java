package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_2 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			// 322: Applies the DOC settings file, then the DOCX one, through
			// InstallUtil.parseDocument. A Throwable from either is printed to stderr and rethrown
			// as a plain Exception with only its message.
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_2/CreateMetaDbSettingsDOC.xml");
			// Runs only if the DOC file did not throw. A failure here leaves the DOC step as
			// already processed, since this method does not undo it.
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_2/CreateMetaDbSettingsDOCX.xml");
		}
		catch(Throwable t){
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
