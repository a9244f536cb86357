/*
 * Implements the update-module interface by passing two XML files from addressmodule_version_4_1_1
 * under the deploy path to InstallUtil.parseDocument, each with the folder argument /dummyFolder
 * and an empty string.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_1 implements UpdateApplicationModuleInterface
{
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_version_4_1_1/" + "UpdatePullDownMenuAddress.xml");
		// Runs only if the first call returned without throwing, because nothing here catches the
		// exception.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_version_4_1_1/" + "UpdatePropertyBundleD4wAddress.xml");
	}
}
