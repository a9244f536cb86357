/*
 * Runs one update step that passes a single XML file to InstallUtil.parseDocument with
 * "/DummyFolder", deployPath as the third argument and the path relative to it as the fourth.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_4_3 implements UpdateApplicationModuleInterface 
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception 
	{
		InstallUtil iu = new InstallUtil();
		iu.parseDocument(sessionController, "/DummyFolder", deployPath, "/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_4_3/" + "CreateLanguagesSettingsMetaDb.xml");
	}
}
