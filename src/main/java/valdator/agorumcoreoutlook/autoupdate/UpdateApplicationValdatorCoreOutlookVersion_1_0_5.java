/*
 * Update step for version 1.0.5; its runUpdate only constructs an InstallUtil and reads no XML
 * file from deployPath.
 */
package valdator.agorumcoreoutlook.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationValdatorCoreOutlookVersion_1_0_5 implements UpdateApplicationModuleInterface
{

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		new InstallUtil();
	}
}
