/*
 * Update step for version 1.0.7 that performs no work; runUpdate returns immediately and changes
 * nothing.
 */
package valdator.agorumcoreaudit.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationAgorumcoreauditVersion_1_0_7 implements UpdateApplicationModuleInterface
{
	@Override
	public void runUpdate(final SessionController sessionController,
			final String deployPath) throws Exception
	{
	}
}
