/*
 * Applies this version's MetaDb.xml via InstallUtil.parseDocument under the caller's deploy path.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_9_8 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		InstallUtil iu = new InstallUtil();
		try {
			iu.parseDocument(sessionController,"/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_9_8/MetaDb.xml");
		} catch (Throwable t) {
			// Any Throwable, Errors included, is printed to stderr and replaced by a plain
			// Exception holding just its message text.
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
