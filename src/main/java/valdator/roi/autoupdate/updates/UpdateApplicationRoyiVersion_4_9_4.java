/*
 * Applies four document-format settings files in order (XLS, XLSX, XLSM, DOCM) through
 * InstallUtil.parseDocument. The first Throwable stops the remaining files, is printed to stderr,
 * and is rethrown as a plain Exception.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_4 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		try{
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_4/CreateMetaDbSettingsXLS.xml");
			// Each call runs only after the previous ones returned normally. If XLSM fails, for
			// instance, XLS and XLSX have already been processed and DOCM is never reached.
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_4/CreateMetaDbSettingsXLSX.xml");
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_4/CreateMetaDbSettingsXLSM.xml");
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_4/CreateMetaDbSettingsDOCM.xml");
		}
		catch(Throwable t){
			// The new Exception carries only the message, so the failing file can only be told
			// from the stderr trace.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
