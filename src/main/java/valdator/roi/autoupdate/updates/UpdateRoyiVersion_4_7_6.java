/*
 * A no-op update step: runUpdate touches neither the database nor any file.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

public class UpdateRoyiVersion_4_7_6 implements UpdateModuleInterface
{
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) {
	}
}
