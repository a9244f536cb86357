/*
 * Implements the update-module interface by passing two XML files from
 * addressmodule_application_version_4_2_8 under the deploy path to InstallUtil.parseDocument, each
 * with folder argument /dummyFolder and an empty string.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_2_8 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_2_8/" + "CreateParameterAccessIdentifier.xml");
		// Only reached once the parameter access identifier file has been processed without an
		// exception.
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_2_8/" + "PullDownMenuAddressMailingList.xml");
	}
}
