/*
 * Update step that removes four OpenCMIS 0.7.0 jars from the CMIS web module's WEB-INF/lib under
 * the given deploy path, one fixed file name at a time.
 */
package valdator.roiprotocols.autoupdate.cmis;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.File;

public class UpdateCMISVersion_1_0_0 implements UpdateModuleInterface {

	public void runUpdate ( final DatabaseTools dbTools, final String deployPath ) throws Exception {
				
		String myPath = deployPath + "/roi.ear/cmis.war/WEB-INF/lib";
		// Each jar is deleted only if it exists, so an install without it passes silently; the
		// boolean result of delete is not checked, so a failed deletion goes unreported.
		File f = new File (myPath + "/chemistry-opencmis-commons-api-0.7.0.jar");
		if (f.exists()) {
			f.delete();
		}
		f = new File (myPath + "/chemistry-opencmis-commons-impl-0.7.0.jar");
		if (f.exists()) {
			f.delete();
		}
		f = new File (myPath + "/chemistry-opencmis-server-bindings-0.7.0.jar");
		if (f.exists()) {
			f.delete();
		}
		f = new File (myPath + "/chemistry-opencmis-server-support-0.7.0.jar");
		if (f.exists()) {
			f.delete();
		}		
	}

}
