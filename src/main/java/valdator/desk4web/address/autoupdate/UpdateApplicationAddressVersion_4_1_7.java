/*
 * Runs one InstallUtil.parseDocument call on PullDownMenuAddressMailingList.xml from
 * addressmodule_application_version_4_1_7. This is the same file name the 4_1_4 class reads, but
 * from its own directory.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_7 implements UpdateApplicationModuleInterface
{
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_1_7/" + "PullDownMenuAddressMailingList.xml");
	}
}
