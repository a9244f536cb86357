/*
 * Implements the update-module interface by calling InstallUtil.createDBObject twice. Each call
 * gets an object name, an empty string and an XML file from addressmodule_version_4_1_2 under the
 * deploy path.
 */
package valdator.desk4web.address.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAddressVersion_4_1_2 implements UpdateApplicationModuleInterface
{
	public void runUpdate(final SessionController sessionController, final String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		iu.createDBObject(sessionController, "D4WADDRESSLINK", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_version_4_1_2/" + "UpdateD4wAddressLink.xml");
		// Not reached if the D4WADDRESSLINK call throws, since the exception leaves runUpdate at
		// once.
		iu.createDBObject(sessionController, "D4WADDRESSLINKRELATION", "", deployPath + "/roi.ear/autoupdate/xml/addressmodule_version_4_1_2/" + "UpdateD4wAddressLinkRelation.xml");
	}
}
