/*
 * Implements the update-module interface with one InstallUtil.parseDocument call on
 * UpdatePullDownMenuAddress.xml from addressmodule_version_4_1_3 under the deploy path, using
 * folder argument /dummyFolder and an empty string.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_3 implements UpdateApplicationModuleInterface
{
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_version_4_1_3/" + "UpdatePullDownMenuAddress.xml");
	}
}
