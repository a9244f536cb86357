/*
 * Runs one InstallUtil.parseDocument call on
 * CreateAddressNoteAttachmentsParameterAccessIdentifier.xml from
 * addressmodule_application_version_4_3_11 under the deploy path, using folder argument
 * /dummyFolder and an empty string.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_11 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/dummyFolder", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_11/" + "CreateAddressNoteAttachmentsParameterAccessIdentifier.xml");
	}
}
