/*
 * Runs an update step that passes two XML files found under the deployment directory to
 * InstallUtil.parseDocument, one after the other.
 */
package valdator.mobileclient.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationMobileClientVersion_NewVersion
	implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController ctrl, String DeployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		// DeployPath must be the directory that holds roi.ear, because both file paths are built
		// by appending fixed relative paths to it.
		iu.parseDocument(
				ctrl,
				"/Administration/Version/Modul mobile client",
				"",
				DeployPath
						+ "/roi.ear/autoupdate/xml/mobileclient_application_version_newversion/"
						+ "CreateMobileClientVersionObject.xml");

		// Any exception propagates to the caller, so if the first parse fails, this second one
		// never runs.
		iu.parseDocument(
				ctrl,
				"/DummyFolder",
				"",
				DeployPath + "/roi.ear/autoupdate/xml/"
						+ "mobileclient_application_version_newversion/"
						+ "MetaDb.xml");
	}
}
