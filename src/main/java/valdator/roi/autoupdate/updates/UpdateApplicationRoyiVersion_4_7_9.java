/*
 * Runs this version's application update by passing CreateLuceneAnalyzer.xml, the deploy path and
 * the session to InstallUtil.parseDocument.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_9 implements UpdateApplicationModuleInterface{

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();
		
		// There is no try block, so any exception from parseDocument reaches the caller unchanged.
		iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_7_9/CreateLuceneAnalyzer.xml");
		
	}
}
