/*
 * Implements the update-module interface by passing two XML files from
 * addressmodule_application_version_4_1_8 under the deploy path to InstallUtil.parseDocument, each
 * with folder argument /dummyFolder and an empty string.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_8 implements UpdateApplicationModuleInterface
{
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_1_8/" + "UpdatePullDownMenuAddressBook.xml");
		// Only processed after the address book file has been handled without an exception.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_1_8/" + "UpdatePullDownMenuAddressOrganisation.xml");
	}
}
