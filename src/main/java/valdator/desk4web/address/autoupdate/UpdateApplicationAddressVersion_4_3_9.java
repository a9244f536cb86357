/*
 * Runs one update step that parses two XML descriptors from this version's directory under the
 * deploy path, in order, using one InstallUtil and the caller's session controller.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_3_9 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath)throws Exception
	{

		InstallUtil iu = new InstallUtil();
		String home = deployPath + "/roi.ear/autoupdate/xml/addressmodule_application_version_4_3_9/";
		iu.parseDocument(sessionController, "/dummyFolder", "", home + "CreateParameterAccessIdentifier.xml");
		// Reached only if the first parse returned normally.
		iu.parseDocument(sessionController, "/dummyFolder", "", home + "RegisterMailSearchClasses.xml");
	}   

}
