/*
 * Applies three timed-action ACL XML files in numbered order through InstallUtil.parseDocument.
 * The first failure stops the rest, is printed to stderr, and is rethrown as a plain Exception
 * with only its message.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_8_9 implements UpdateApplicationModuleInterface {

	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		InstallUtil iu = new InstallUtil();

		try {
			iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_9/UpdateSetACLTimephasedAction1.xml");
			// Reached only if file 1 did not throw. Nothing in this method undoes file 1 if this
			// call fails.
			iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_9/UpdateSetACLTimephasedAction2.xml");
			// Runs last, so files 1 and 2 have already been processed whenever this one fails.
			iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/royimodule_application_version_4_8_9/UpdateSetACLTimephasedAction3.xml");
		} catch (Throwable t) {
			t.printStackTrace(System.err);
			throw new Exception(t.getMessage());
		}
	}
}
